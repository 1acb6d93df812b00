package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.BaseInfo;
import com.melsanex.platform.sdk.common.TextStyle;

import java.awt.Color;
import java.awt.Font;

/** A font with an optional colour, shown when enabled. */
public class FontValue extends BaseInfo
{
  private final Font font;
  private final Color color;

  public FontValue(Font font, Color color, boolean enabled)
  {
    super(enabled);
    this.font = font;
    this.color = color;
  }

  public TextStyle getStyle()
  {
    return new TextStyle(font, color);
  }

  public Font getFont()
  {
    return font;
  }

  public Color getColor()
  {
    return color;
  }
}
