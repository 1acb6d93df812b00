package com.melsanex.common;

import java.util.Objects;

/** Static null-safe helpers. */
public class Util
{
  public static boolean isEmpty(String s)
  {
    return s == null || s.isEmpty();
  }

  public static String asString(Object o)
  {
    return o == null ? null : o.toString();
  }

  public static boolean isEqual(Object a, Object b)
  {
    return Objects.equals(a, b);
  }
}
