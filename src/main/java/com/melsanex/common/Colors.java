/*
 * Shares three java.awt colours as constants; they are the same objects as Color's own.
 */
package com.melsanex.common;

import java.awt.Color;

/** Plain colour constants. */
public class Colors
{
  public static final Color WHITE = Color.WHITE;
  public static final Color BLACK = Color.BLACK;
  public static final Color DARK_GRAY = Color.DARK_GRAY;
}
