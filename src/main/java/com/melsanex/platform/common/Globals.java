/*
 * Gives one place to reach the shared configuration, preferences, display settings and default
 * chart settings; all but the chart settings are delegated to PlatformConfig or Prefs.
 */
package com.melsanex.platform.common;

import com.melsanex.platform.ui.draw.settings.ChartSettings;
import com.melsanex.platform.ui.draw.settings.ViewOptions;

import java.util.TimeZone;

/** Application-wide settings. */
public class Globals
{
  private static ChartSettings defaultChartSettings;

  public static PlatformConfig.Settings getConfig()
  {
    return PlatformConfig.getSettings();
  }

  public static PlatformConfig.Preferences getPreferences()
  {
    return PlatformConfig.getPreferences();
  }

  /**
   * Reaches PlatformConfig's "autoScale" through Prefs, so it is true unless config.json stores
   * false.
   */
  public static boolean isDefaultAutoScale()
  {
    return Prefs.isAutoScaleDefault();
  }

  /** The settings a new chart starts from; createChartSettings() gives a chart its own copy. */
  public static synchronized ChartSettings getDefaultChartSettings()
  {
    // Built on first use under the class lock, so every caller after that gets the same instance.
    if (defaultChartSettings == null) defaultChartSettings = new ChartSettings();
    return defaultChartSettings;
  }

  public static ViewOptions getViewOptions()
  {
    return Prefs.getDisplaySettings();
  }

  /** The zone that charts without their own zone show times in. */
  public static TimeZone getTimeZone()
  {
    // Always the JVM's default zone, read again on each call.
    return TimeZone.getDefault();
  }
}
