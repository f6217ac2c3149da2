// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit;

/** Chat formatting; each constant prints as the code that formats the text after it. */
public enum ChatColor {
    DARK_PURPLE('5'), GOLD('6'), GREEN('a'), RED('c'), YELLOW('e'), WHITE('f'), BOLD('l');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
