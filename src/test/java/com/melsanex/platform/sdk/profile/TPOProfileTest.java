/*
 * Builds a TPO profile from four bars and checks the letters on each level, the point of control,
 * the 70% value area and its bounds, single prints and the initial-balance range against the
 * figures worked out in the test's own comment.
 */
package com.melsanex.platform.sdk.profile;

import static org.junit.jupiter.api.Assertions.*;

import com.melsanex.platform.sdk.common.Instrument;

import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class TPOProfileTest
{
  /**
   * One minute in milliseconds; every bar time and the period length are multiples of it.
   */
  static final long MIN = 60000;

  /**
   * 30-minute periods, levels of 1.0. A (0:00) trades 10-12, B (0:30) 11-13 and again 12 at 0:35,
   * C (1:00) 9-12. Letters: 9 C, 10 AC, 11 ABC, 12 ABC, 13 B (10 TPOs). POC: 11 and 12 hold 3, 11
   * is nearer the middle. Value area 70% (7): 11, then 12 (3 above against 2 below), then 10 (2
   * below against 1 above): 8 TPOs, levels 10 to 12, so VAL 10 and VAH 13 (the top of level 12).
   */
  @Test
  void lettersPointOfControlAndValueArea()
  {
    TPOProfile p = new TPOProfile(0, 0, 90 * MIN, 30 * MIN, new Instrument(null, TimeZone.getTimeZone("UTC")), 1f, 2);
    p.addBar(0, 10, 12, 10, 11, 300);
    p.addBar(30 * MIN, 11, 13, 11, 12, 300);
    // This bar falls inside B's period, so level 12 still gets a single B: letters are added once
    // per period, not once per bar.
    p.addBar(35 * MIN, 12, 12, 12, 12, 60);
    p.addBar(60 * MIN, 12, 12, 9, 9, 400);

    List<TPOLevel> levels = p.getLevels();
    String[] letters = { "C", "AC", "ABC", "ABC", "B" };
    for (int i = 0; i < 5; i++) {
      assertEquals(9 + i, levels.get(i).getPrice());
      assertEquals(letters[i], String.join("", levels.get(i).getBlocks().stream().map(TPOBlock::getLetters).toList()));
    }
    assertSame(levels.get(2), p.getPOCLevel());
    assertEquals(11, p.getPOCPrice());
    int[] va = p.computeValueArea(70);
    assertArrayEquals(new int[] { 1, 3 }, va);
    assertEquals(10, p.getValueAreaLow(va));
    // Level index 3 is price 12, so the value area high is the top of that level, 12 plus the
    // level size of 1; the low is the price of level 10.
    assertEquals(13, p.getValueAreaHigh(va));
    assertTrue(levels.get(1).getBlocks().get(0).isValueArea() && !levels.get(4).getBlocks().get(0).isValueArea());
    assertTrue(levels.get(4).getBlocks().get(0).isSinglePrint());
    // Initial balance: the first two periods
    assertEquals(13, p.getRangeHigh());
    assertEquals(10, p.getRangeLow());
  }
}
