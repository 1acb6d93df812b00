/*
 * Builds plain sans-serif fonts of any size; deriveFont replaces only the 12-point base's size,
 * e.g. font(9.5f) gives 9.5 points.
 */
package com.melsanex.platform.common;

import java.awt.Font;

public class FontUtil
{
  // The plain sans-serif font at the given point size.
  public static Font font(float size)
  {
    return new Font(Font.SANS_SERIF, Font.PLAIN, 12).deriveFont(size);
  }
}
