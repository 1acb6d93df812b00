/*
 * A font with a text colour and an optional background colour; each with-method returns a new
 * style and leaves this one unchanged.
 */
package com.melsanex.platform.sdk.common;

import java.awt.Color;
import java.awt.Font;

/** A font and a text colour. */
public class TextStyle
{
  private final Font font;
  private final Color textColor;
  private Color bgColor;

  public TextStyle(Font font, Color textColor)
  {
    this.font = font;
    this.textColor = textColor;
  }

  public TextStyle withColor(Color c)
  {
    // withColor, withBold and withSize build through the constructor, so they drop any background
    // colour.
    return new TextStyle(font, c);
  }

  public TextStyle withBold(boolean bold)
  {
    // deriveFont with a style replaces the whole style, so PLAIN also clears italic.
    return new TextStyle(font.deriveFont(bold ? Font.BOLD : Font.PLAIN), textColor);
  }

  public TextStyle withSize(float size)
  {
    // The float overload sets the point size, whereas an int argument would set the style instead.
    return new TextStyle(font.deriveFont(size), textColor);
  }

  public Font getFont()
  {
    return font;
  }

  public Color getTextColor()
  {
    return textColor;
  }

  public TextStyle withBgColor(Color c)
  {
    TextStyle ts = new TextStyle(font, textColor);
    ts.bgColor = c;
    return ts;
  }

  public Color getBgColor()
  {
    return bgColor;
  }
}
