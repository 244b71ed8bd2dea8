// Stand-in for the Bukkit API.
package org.bukkit;

public enum ChatColor {
    /**
     * Only three colours are defined here, while Bukkit's ChatColor has many more.
     */
    GREEN('a'), RED('c'), GOLD('6');

    private final String code;

    ChatColor(char code) {
        this.code = "\u00A7" + code;
    }

    @Override
    public String toString() {
        return code;
    }
}
