/*
 * Holds a font and an optional colour along with BaseInfo's enabled flag; its JSON names the font
 * and gives its float size, the ARGB colour only when one is set, and the flag.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.BaseInfo;
import com.melsanex.platform.sdk.common.TextStyle;

import java.awt.Color;
import java.awt.Font;

import org.json.JSONObject;
import org.json.JSONString;

/** A font with an optional colour, shown when enabled. */
public class FontValue extends BaseInfo implements JSONString
{
  private final Font font;
  private final Color color;

  public FontValue(Font font)
  {
    this(font, true);
  }

  public FontValue(Font font, boolean enabled)
  {
    this(font, null, enabled);
  }

  public FontValue(Font font, Color color, boolean enabled)
  {
    super(enabled);
    this.font = font;
    this.color = color;
  }

  public TextStyle getStyle()
  {
    // Builds a new TextStyle on each call.
    return new TextStyle(font, color);
  }

  public Font getFont()
  {
    return font;
  }

  /**
   * Returns the same font as getFont.
   */
  public Font getValue() { return font; }

  public java.awt.FontMetrics getFontMetrics()
  {
    return com.melsanex.common.ui.UIUtil.getFontMetrics(getFont());
  }

  public Color getColor()
  {
    return color;
  }

  @Override
  public String toJSONString()
  {
    // putOpt leaves out the color key when color is null, and FontDescriptor.fromJson reads that
    // back as no colour.
    return new JSONObject().put("name", font.getName()).put("size", font.getSize2D()).putOpt("color", color == null ? null : color.getRGB()).put("enabled", isEnabled()).toString();
  }
}
