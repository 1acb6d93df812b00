/*
 * Holds fixed buy, sell and history colours, each history colour with a lighter partner, and reads
 * the text colour from the UI foreground each time it is asked.
 */
package com.melsanex.platform.common.themes;

import java.awt.Color;

/** Buy, sell and action colours of the chart. */
public class Colors
{
  /**
   * The same object as Color.WHITE, which getActionFG also returns.
   */
  public static final Color white = Color.WHITE;

  private static final Color BUY = new Color(0, 150, 70);
  private static final Color SELL = new Color(210, 40, 40);
  private static final Color HIST_BUY_GREEN = new Color(0, 140, 60);
  private static final Color HIST_BUY_GREEN_LIGHT = new Color(90, 200, 120);
  private static final Color HIST_BUY_BLUE = new Color(30, 90, 200);
  private static final Color HIST_BUY_BLUE_LIGHT = new Color(110, 160, 240);
  private static final Color HIST_SELL = new Color(200, 30, 30);
  private static final Color HIST_SELL_LIGHT = new Color(240, 110, 110);

  /**
   * Not cached, so a change of the UI foreground is picked up by the next call.
   */
  public static Color text() { return com.melsanex.common.ui.UIUtil.getForeground(); }

  public static Color getBuy() { return BUY; }

  public static Color getSell() { return SELL; }

  // Text on a buy or sell background
  public static Color getActionFG() { return Color.WHITE; }

  public static Color getHistBuyGreen() { return HIST_BUY_GREEN; }

  public static Color getHistBuyGreenLight() { return HIST_BUY_GREEN_LIGHT; }

  public static Color getHistBuyBlue() { return HIST_BUY_BLUE; }

  public static Color getHistBuyBlueLight() { return HIST_BUY_BLUE_LIGHT; }

  public static Color getHistSell() { return HIST_SELL; }

  public static Color getHistSellLight() { return HIST_SELL_LIGHT; }
}
