/*
 * Adds drawing and list helpers to the common utilities: text width, reversed copies, the start of
 * a day in a zone, colour blending and contrast, and rounding to a step.
 */
package com.melsanex.platform.sdk.common;

import com.melsanex.common.ui.UIUtil;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** The helpers of the study kit, beside the common ones. */
public class Util extends com.melsanex.common.Util
{
  public static int strWidth(String s, Font f)
  {
    return UIUtil.stringWidth(s, f);
  }

  public static List reverse(List list)
  {
    // Copies first, so the reversed view belongs to the copy and the caller's list keeps its
    // order.
    return new ArrayList(list).reversed();
  }

  public static long getMidnight(long time, TimeZone tz)
  {
    return new Instrument(null, tz).getStartOfDay(time, false);
  }

  /** Lighter for frac > 0, darker for frac < 0; frac runs from -1 to 1. */
  public static Color adjustColor(Color c, double frac)
  {
    // Each channel moves toward white (255) or black (0) by f, and alpha is kept: red 200 with
    // frac 0.5 gives 200 + 55 × 0.5 = 227, and with frac -0.5 gives 100.
    int t = frac > 0 ? 255 : 0;
    double f = Math.min(1, Math.abs(frac));
    return new Color((int)(c.getRed() + (t - c.getRed()) * f), (int)(c.getGreen() + (t - c.getGreen()) * f), (int)(c.getBlue() + (t - c.getBlue()) * f), c.getAlpha());
  }

  // value to the nearest multiple of step
  public static double round(double value, double step)
  {
    // For example, 10.37 with step 0.25 gives 10.37 / 0.25 = 41.48, which rounds to 41, so the
    // result is 10.25.
    return Math.round(value / step) * step;
  }

  /** fg, or black or white on bg when fg is null or too close to bg. */
  public static Color fixForeground(Color fg, Color bg)
  {
    // For example, a mid grey of luma 128 on white (luma 255) differs by 127 and is kept, while a
    // light grey of luma 200 on white differs by 55 and is replaced by black.
    if (fg != null && Math.abs(luma(fg) - luma(bg)) > 80) return fg;
    return luma(bg) > 128 ? Color.BLACK : Color.WHITE;
  }

  private static double luma(Color c)
  {
    // Uses the BT.601 luma weights, which give a value from 0 to 255.
    return 0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue();
  }
}
