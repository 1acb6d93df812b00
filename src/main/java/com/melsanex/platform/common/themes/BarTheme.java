/*
 * Pairs a theme id with the colour of the price line; the line width is fixed at 1 for every
 * theme.
 */
package com.melsanex.platform.common.themes;

import java.awt.Color;

/** Colours of the price bars. */
public class BarTheme
{
  /**
   * Its blue is the same as ChartTheme's bid line.
   */
  public static final BarTheme DEFAULT = new BarTheme("default", new Color(30, 110, 220));

  private final String id;
  private final Color priceLine;

  public BarTheme(String id, Color priceLine)
  {
    this.id = id;
    this.priceLine = priceLine;
  }

  public String getId()
  {
    return id;
  }

  // Colour of the line chart's price line
  public Color getPriceLine()
  {
    return priceLine;
  }

  // Width of the lines of the price bars
  public double getLineWidth()
  {
    return 1;
  }
}
