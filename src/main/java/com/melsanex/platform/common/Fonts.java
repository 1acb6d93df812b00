/*
 * Gives FontUtil.font under the name getFont, with the same result.
 */
package com.melsanex.platform.common;

public class Fonts extends FontUtil
{
  public static java.awt.Font getFont(float size) { return font(size); }
}
