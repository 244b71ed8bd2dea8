// Stand-in for a sign block in the world, which is its own block state.
package standin;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;

public class StandInSign implements Block, Sign {
    private final String[] lines = {"", "", "", ""};

    @Override
    public BlockState getState() {
        return this;
    }

    @Override
    public boolean update() {
        return true;
    }

    public String[] getLines() {
        return lines.clone();
    }

    @Override
    public String getLine(int index) {
        return lines[index];
    }

    @Override
    public void setLine(int index, String line) {
        lines[index] = line;
    }
}
