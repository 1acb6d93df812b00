/*
 * The colours and font a chart supplies to the figures drawn on it. The four abstract getters come
 * from the chart, and the named colours default to fixed values. Blue follows the line colour, and
 * the fill is a translucent blue.
 */
package com.melsanex.platform.sdk.common;

import java.awt.Color;
import java.awt.Font;

/** The default look that a chart gives the figures drawn on it. */
public interface Defaults
{
  Color getTextColor();

  Color getBackgroundColor();

  Color getLineColor();

  Font getFont();

  /**
   * An alpha of 40 out of 255 keeps shape fills see-through.
   */
  Color SHAPE_FILL = new Color(31, 95, 191, 40);

  default Color getBlue() { return getLineColor(); }

  default Color getOrange() { return new Color(0xf08c00); }

  default Color getRed() { return new Color(0xd03030); }

  default Color getGreen() { return new Color(0x2a9d40); }

  default Color getYellow() { return new Color(0xe0c000); }

  default Color getGrey() { return Color.GRAY; }

  default Color getBarColor() { return new Color(0x4a78b0); }

  default Color getFillColor() { return SHAPE_FILL; }
}
