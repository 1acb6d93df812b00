/*
 * Each gate is a static method that always returns false, so a caller that tests one never takes
 * the gated path.
 */
package com.melsanex.platform.common;

/**
 * The licensed features. There is no licence here, so every gated feature is off; nothing turns
 * one on.
 */
public class Features
{
  public static boolean isAlertsEnabled()
  {
    return false;
  }

  public static boolean isWaveRatiosEnabled()
  {
    return false;
  }

  public static boolean isDecompositionEnabled()
  {
    return false;
  }

  public static boolean isElliottWaveEnabled()
  {
    return false;
  }
}
