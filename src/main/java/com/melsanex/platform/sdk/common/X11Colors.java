/*
 * Holds two fixed opaque AWT colours as shared constants.
 */
package com.melsanex.platform.sdk.common;

import java.awt.Color;

public class X11Colors
{
  public static final Color RED = new Color(255, 0, 0);
  public static final Color GRAY = new Color(190, 190, 190);
}
