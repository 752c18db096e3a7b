/*
 * Turns chat templates written with & codes, <#RRGGBB> tags, <b> tags and <gradient> blocks into
 * legacy section-sign strings, and builds the styled [#id] name prefix. Tags are first rewritten
 * into &#RRGGBB form and gradients are expanded character by character into §x hex sequences. Any
 * remaining &#RRGGBB codes are then expanded the same way, and ChatColor converts the
 * single-letter & codes last. The placeholder overload inserts well-formed names and numbers
 * before this parsing and all other values after it. The item presentation for Spigot or Paper is
 * chosen once, when the class loads.
 */
package com.brinevex.util;

import com.brinevex.platform.ItemPresentation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.inventory.meta.ItemMeta;

/** Converts readable color markup to legacy section-sign Bukkit color strings. */
public final class ColorUtil {
  private static final String RGB = "([a-f0-9]{6})";
  private static final String OPEN_GRADIENT = "<gradient:#" + RGB + ":#" + RGB + ">";
  /**
   * Matches any run of & codes and &# or <# hex colours, optionally ended by one opening gradient
   * tag; every part is optional, so an empty string also matches.
   */
  private static final Pattern STYLE =
      Pattern.compile("(?i)(?:&[0-9a-fk-or]|&#" + RGB + "|<#" + RGB + ">)*+(?:" + OPEN_GRADIENT + ")?");
  private static final Pattern TAG_HEX = Pattern.compile("(?i)<#" + RGB + '>');
  private static final Pattern HEX = Pattern.compile("(?i)&#" + RGB);
  private static final Pattern GRADIENT =
      Pattern.compile("(?i)((?:&[k-o]){0,5})" + OPEN_GRADIENT);
  private static final Pattern END_GRADIENT =
      Pattern.compile("(?i)</gradient>");
  private static final Pattern PLACEHOLDER = Pattern.compile("\\{[\\w-]+}");
  private static final Pattern PLAYER = Pattern.compile("[A-Za-z0-9_]{1,16}");
  private static final Pattern NUMBER =
      Pattern.compile("[0-9]+");
  private static final Pattern TOKEN =
      Pattern.compile("(?is)(&(?:#[a-f0-9]{6}|[0-9a-fk-or]))|" + PLACEHOLDER.pattern() + "|.");

  /** Maximum number of characters colored by gradients in one string. */
  private static final int MAX_GRADIENT_LENGTH = 256;

  /**
   * Chosen once when the class is initialised, so a failure in loadPresentation surfaces on the
   * first use of ColorUtil.
   */
  private static final ItemPresentation TEXT = loadPresentation();

  private ColorUtil() {}

  /** Expands {@code <#RRGGBB>}, {@code <gradient:#start:#end>} and {@code &#RRGGBB}. */
  public static String legacy(String input) {
    if (input == null) {
      return "";
    }

    if (input.indexOf('<') >= 0) {
      // Hex tags become &#RRGGBB here so the hex step below expands them along with hand-written
      // ones.
      input = TAG_HEX.matcher(input).replaceAll("&#$1").replace("<b>", "&l").replace("</b>", "&r");
      input = gradients(input);
    }

    if (input.contains("&#")) {
      input =
          HEX.matcher(input)
              .replaceAll(
                  match -> {
                    // Each digit gets its own section sign after §x, so &#FF8800 becomes
                    // §x§f§f§8§8§0§0.
                    StringBuilder color = new StringBuilder("§x");
                    for (char digit : match.group(1).toCharArray()) {
                      color.append('§').append(Character.toLowerCase(digit));
                    }
                    return color.toString();
                  });
    }

    // translateAlternateColorCodes is called only when an & is left to convert.
    return input.indexOf('&') < 0
        ? input
        : ChatColor.translateAlternateColorCodes('&', input);
  }

  /**
   * Interpolates placeholder values. Before markup parsing, only {@code {player}}, {@code {id}}
   * and {@code {count}} values of the expected form are inserted, so untrusted names cannot
   * introduce color-marker syntax; the remaining placeholders are filled in afterwards.
   */
  public static String legacy(String template, String... replacements) {
    if (replacements.length == 0 || template == null) {
      return legacy(template);
    }

    if (template.indexOf('<') >= 0) {
      // Pre-insertion runs only when the template contains '<', so that gradients can colour the
      // inserted text; keys and values are read in pairs, and an odd trailing entry is ignored.
      for (int i = 0; i + 1 < replacements.length; i += 2) {
        String key = replacements[i];
        String value = replacements[i + 1];
        boolean safe =
            switch (key) {
              // For example, {player} with Steve_1 or {count} with 12 is inserted now, while a
              // name containing & or spaces is left for the later pass.
              case "{player}" -> PLAYER.matcher(value).matches();
              case "{id}", "{count}" -> NUMBER.matcher(value).matches();
              default -> false;
            };
        if (safe) {
          template = template.replace(key, value);
        }
      }
    }

    // Placeholders still present after parsing are filled with their values, with & codes
    // translated. quoteReplacement keeps $ and backslashes literal, and unknown placeholders stay
    // as written.
    return PLACEHOLDER
        .matcher(legacy(template))
        .replaceAll(
            match -> {
              for (int i = 0; i + 1 < replacements.length; i += 2) {
                if (match.group().equals(replacements[i])) {
                  return Matcher.quoteReplacement(
                      ChatColor.translateAlternateColorCodes('&', replacements[i + 1]));
                }
              }
              return match.group();
            });
  }

  /** True if the codes consist only of color and style markup usable as a prefix style. */
  public static boolean isStyle(String codes) {
    return codes != null && STYLE.matcher(codes).matches();
  }

  /** Builds the {@code [#id]} name prefix in the given style, closing an opened gradient. */
  public static String numberPrefix(String style, int id) {
    // For the style <gradient:#ff0000:#0000ff> and id 7 this gives
    // <gradient:#ff0000:#0000ff>[#7]</gradient> followed by a space; a style without a gradient
    // gets no closing tag.
    String close = GRADIENT.matcher(style).find() ? "</gradient>" : "";
    return style + "[#" + id + ']' + close + ' ';
  }

  private static String gradients(String input) {
    Matcher start = GRADIENT.matcher(input);
    Matcher end = END_GRADIENT.matcher(input);
    // The character budget is shared by every gradient in the string and is not reset for each
    // gradient.
    int remaining = MAX_GRADIENT_LENGTH;
    int cursor = 0;
    StringBuilder out = new StringBuilder();

    // Only an opening tag that has a later closing tag is expanded; an unmatched opening tag is
    // left as text.
    while (start.find(cursor) && end.find(start.end())) {
      out.append(input, cursor, start.start());
      String body = start.group(1) + input.substring(start.end(), end.start());
      Matcher tokens = TOKEN.matcher(body);
      int length = 0;

      // Counting stops as soon as the budget is exceeded; colour codes take no position and do not
      // count.
      while (length <= remaining && tokens.find()) {
        if (tokens.start(1) < 0) {
          length++;
        }
      }

      // An over-budget body does not reduce the remaining budget, so later gradients can still use
      // it.
      if (length > remaining) {
        // Over budget: color the whole body with the start color instead.
        out.append("&#").append(start.group(2)).append(body);
      } else {
        int from = Integer.parseInt(start.group(2), 16);
        int to = Integer.parseInt(start.group(3), 16);
        // The matcher is reset so the body is walked again from its start, this time emitting
        // colours.
        appendGradient(out, tokens.reset(), from, to, length);
        remaining -= length;
      }

      // Each expanded gradient ends with a reset so its colour does not run into the following
      // text.
      out.append("&r");
      cursor = end.end();
    }
    // If no gradient was expanded, cursor is still 0 and the input is returned unchanged.
    return cursor == 0
        ? input
        : out.append(input, cursor, input.length()).toString();
  }

  private static void appendGradient(
      StringBuilder out, Matcher tokens, int from, int to, int length) {
    int position = 0;
    String styles = "";

    while (tokens.find()) {
      // Colour and reset codes clear the running styles, while &k to &o are collected once each
      // and reapplied after every per-character colour, because a new legacy colour code drops
      // earlier styles.
      if (tokens.start(1) >= 0) {
        char code = Character.toLowerCase(tokens.group().charAt(1));
        if (code < 'k' || code > 'o') {
          styles = "";
        } else if (styles.indexOf(code) < 0) {
          styles += "&" + code;
        }
        continue;
      }

      // Positions run from 0 to length-1, so the first token gets the start colour and the last
      // gets the end colour; a one-token body divides by 1.
      float ratio = (float) position++ / Math.max(1, length - 1);
      out.append("§x");
      for (int shift = 16; shift >= 0; shift -= 8) {
        int first = (from >> shift) & 255;
        int last = (to >> shift) & 255;
        // From FF0000 to 0000FF with length 5, position 2 has ratio 0.5, so red is round(255 -
        // 127.5) = 128 and blue is round(127.5) = 128, giving §x§8§0§0§0§8§0.
        int channel = Math.round(first + (last - first) * ratio);
        out.append('§').append(Character.forDigit(channel >> 4, 16));
        out.append('§').append(Character.forDigit(channel & 15, 16));
      }
      // A placeholder token is coloured as one unit, so the value filled in later takes a single
      // colour.
      out.append(styles).append(tokens.group());
    }
  }

  /** The item presentation for the running server platform. */
  public static ItemPresentation text() {
    return TEXT;
  }

  private static ItemPresentation loadPresentation() {
    try {
      // Whether ItemMeta has a displayName method decides the platform: without it, the base
      // ItemPresentation is used.
      ItemMeta.class.getMethod("displayName");
    } catch (NoSuchMethodException spigot) {
      return new ItemPresentation();
    }

    try {
      // The Paper subclass is loaded by name, so this class holds no direct reference to it.
      return Class.forName("com.brinevex.platform.PaperItemPresentation")
          .asSubclass(ItemPresentation.class)
          .getConstructor()
          .newInstance();
    } catch (ReflectiveOperationException ex) {
      throw new IllegalStateException("Cannot load Paper item presentation", ex);
    }
  }
}
