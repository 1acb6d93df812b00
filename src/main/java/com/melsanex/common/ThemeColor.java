/*
 * Maps a theme colour to its JavaFX colour; only white is defined.
 */
package com.melsanex.common;

import javafx.scene.paint.Color;

public enum ThemeColor
{
  WHITE(Color.WHITE);

  private final Color color;

  ThemeColor(Color color)
  {
    this.color = color;
  }

  public Color getColor()
  {
    return color;
  }
}
