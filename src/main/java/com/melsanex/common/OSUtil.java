/*
 * True when os.name contains "mac" in any letter case; false when the property is missing.
 */
package com.melsanex.common;

public class OSUtil
{
  public static boolean isMac()
  {
    return System.getProperty("os.name", "").toLowerCase().contains("mac");
  }
}
