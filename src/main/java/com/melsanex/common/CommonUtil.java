/*
 * Adds isOneOf for any objects, which checks membership through Util.isAnyOf.
 */
package com.melsanex.common;

public class CommonUtil extends Util
{
  public static boolean isOneOf(Object o, Object... values)
  {
    return isAnyOf(o, values);
  }
}
