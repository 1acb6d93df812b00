/*
 * Keeps a time of day as milliseconds, writes it to JSON as that number, and shows it as h:mm.
 */
package com.melsanex.platform.sdk.common.desc;

import org.json.JSONString;

/** A time of day. */
public class TimeValue implements JSONString {
  private final int time;

  public TimeValue(int hour, int minute) {
    // For example, 9:30 gives (9 × 60 + 30) × 60000 = 34200000.
    time = (hour * 60 + minute) * 60000;
  }

  /** Milliseconds after midnight. */
  public int getTime() { return time; }

  @Override
  public String toJSONString() { return String.valueOf(time); }

  /**
   * For example, 34200000 gives 9 hours and 570 % 60 = 30 minutes, shown as 9:30.
   */
  @Override
  public String toString() { return String.format("%d:%02d", time / 3600000, time / 60000 % 60); }
}
