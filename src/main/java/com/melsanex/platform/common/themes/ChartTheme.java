/*
 * Derives every colour from one dark flag in the constructor, lighter greys on a dark background
 * and darker greys on a light one, and exposes them as public final fields or getters.
 */
package com.melsanex.platform.common.themes;

import java.awt.Color;

/** Colours of the chart's lines and labels, for a light or a dark background. */
public class ChartTheme
{
  public static final ChartTheme LIGHT = new ChartTheme("light", false);
  public static final ChartTheme DARK = new ChartTheme("dark", true);

  public final Color LINE;
  public final Color CHART_LABEL_TEXT;
  public final Color BID_LINE;
  public final Color ASK_LINE;
  private final Color crossHairInd;
  private final String id;
  private final boolean dark;

  public ChartTheme(String id, boolean dark)
  {
    this.id = id;
    this.dark = dark;
    LINE = dark ? new Color(150, 150, 150) : new Color(100, 100, 100);
    CHART_LABEL_TEXT = dark ? new Color(220, 220, 220) : new Color(40, 40, 40);
    // Bid and ask lines keep the same colours in both themes; the ask red equals Colors' sell
    // colour.
    BID_LINE = new Color(30, 110, 220);
    ASK_LINE = new Color(210, 40, 40);
    crossHairInd = dark ? new Color(200, 200, 200) : new Color(70, 70, 70);
  }

  public String getId()
  {
    return id;
  }

  public boolean isDark()
  {
    return dark;
  }

  // Colour of the crosshair's mark on the time axis
  public Color getCrossHairInd()
  {
    return crossHairInd;
  }
}
