/*
 * Formats volumes with US thousands separators whatever the default locale, and wraps a text and
 * style in a chart label.
 */
package com.melsanex.platform.common;

import app.chartui.TextLabel;

import com.melsanex.platform.sdk.common.TextStyle;

import java.util.Locale;

public class Formats
{
  // A volume with thousands separators: 1234567 gives "1,234,567".
  public static String formatVolume(long volume)
  {
    return String.format(Locale.US, "%,d", volume);
  }

  /**
   * Rounds half up first, so 1234.5 becomes 1235 and gives "1,235".
   */
  public static String formatVolume(double volume)
  {
    return formatVolume(Math.round(volume));
  }

  public static TextLabel createLabel(String text, TextStyle style)
  {
    return new TextLabel(text, style);
  }
}
