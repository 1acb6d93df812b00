/*
 * Pairs a font with an optional colour. A null font means the style is disabled, and text width is
 * measured through UIUtil with the font.
 */
package com.melsanex.platform.sdk.common;

import com.melsanex.common.ui.UIUtil;

import java.awt.Color;
import java.awt.Font;

/** A font with an optional colour (null: the default text colour). */
public class FontInfo
{
  private final Font font;
  private final Color color;

  public FontInfo(Font font, Color color)
  {
    this.font = font;
    this.color = color;
  }

  public Font getFont()
  {
    return font;
  }

  public Color getColor()
  {
    return color;
  }

  public boolean isEnabled()
  {
    return font != null;
  }

  public double getWidth(String text)
  {
    return UIUtil.getTextWidth(text, font);
  }
}
