// Bukkit API stand-in.
package org.bukkit;

public enum ChatColor {
    /**
     * Bukkit has many more colours.
     */
    AQUA('b'), GRAY('7'), GREEN('a'), RED('c'), YELLOW('e');
    private final char code;
    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
