/*
 * Stand-in for the Paper API's ChatColor: only the static helper for section-sign codes. The
 * colour constants themselves are left out, since nothing here names one.
 */
package org.bukkit;

public enum ChatColor {
  ;

  private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";

  /** Turns altColorChar followed by a code character into the section-sign form. */
  public static String translateAlternateColorCodes(char altColorChar, String text) {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length - 1; i++) {
      if (chars[i] == altColorChar && CODES.indexOf(chars[i + 1]) >= 0) {
        chars[i] = '\u00a7';
        chars[i + 1] = Character.toLowerCase(chars[i + 1]);
      }
    }
    return new String(chars);
  }
}
