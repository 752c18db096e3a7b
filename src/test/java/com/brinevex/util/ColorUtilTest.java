/*
 * Checks how ColorUtil turns hex tags and gradients into section-sign text, the gradient length
 * limit, which placeholder values may take part in parsing, and the prefix style rules.
 */
package com.brinevex.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ColorUtilTest {
  private static final String RED = "§x§f§f§0§0§0§0";
  private static final String BLUE = "§x§0§0§0§0§f§f";

  private static String gradient(String body) {
    return "<gradient:#ff0000:#0000ff>" + body + "</gradient>";
  }

  @Test
  void hexCodesAndTagsBecomeSectionSignHex() {
    assertEquals("§x§f§f§8§8§0§0a§x§0§0§f§f§0§0b§6c",
        ColorUtil.legacy("&#FF8800a<#00ff00>b&6c"));
  }

  @Test
  void gradientRunsFromStartToEndColour() {
    assertEquals(RED + "a§x§8§0§0§0§8§0b" + BLUE + "c§r", ColorUtil.legacy(gradient("abc")));
  }

  @Test
  void gradientOverTheLengthLimitTakesTheStartColour() {
    String limit = "x".repeat(256);
    assertTrue(ColorUtil.legacy(gradient(limit)).endsWith(BLUE + "x§r"));
    assertEquals(RED + limit + "x§r", ColorUtil.legacy(gradient(limit + "x")));
  }

  @Test
  void onlyWellFormedValuesArePlacedBeforeParsing() {
    // A number takes part in the gradient digit by digit.
    assertEquals(RED + "1" + BLUE + "2§r", ColorUtil.legacy(gradient("{id}"), "{id}", "12"));
    // Names that are not plain player names are coloured as one unit and their markup stays text.
    assertEquals(RED + "<#00ff00>Bo§r",
        ColorUtil.legacy(gradient("{player}"), "{player}", "<#00ff00>Bo"));
    assertEquals(RED + "&#00ff00Bo§r",
        ColorUtil.legacy(gradient("{player}"), "{player}", "&#00ff00Bo"));
    assertEquals(RED + "§cBo§r", ColorUtil.legacy(gradient("{player}"), "{player}", "&cBo"));
  }

  @Test
  void styleAllowsOnlyColourCodesEndingInAnOpenGradient() {
    String[] styles = {"&6&l", "&#FFAA00<#ff0000>", "&l<gradient:#ffaa00:#ff5500>", ""};
    for (String style : styles) {
      assertTrue(ColorUtil.isStyle(style), style);
    }
    for (String style : new String[] {"&6x", "<gradient:#ffaa00:#ff5500>&l", "&z", "<b>", null}) {
      assertFalse(ColorUtil.isStyle(style), style);
    }
  }

  @Test
  void numberPrefixClosesAnOpenedGradient() {
    assertEquals("&l<gradient:#ff0000:#0000ff>[#7]</gradient> ",
        ColorUtil.numberPrefix("&l<gradient:#ff0000:#0000ff>", 7));
  }
}
