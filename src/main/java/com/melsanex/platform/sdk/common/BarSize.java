/*
 * A value type for a time bar size in minutes, with its length in milliseconds and a text label.
 * The renko and bid/ask queries always answer false, and the type is always TIME.
 */
package com.melsanex.platform.sdk.common;

/** A time bar size, in whole minutes; 1440 is a day. */
public record BarSize(int minutes)
{
  public static final BarSize DAILY = new BarSize(1440);

  public static BarSize minute(int minutes)
  {
    return new BarSize(minutes);
  }

  public int getIntervalMinutes()
  {
    return minutes;
  }

  public long getSizeMillis()
  {
    // The long factor keeps large minute counts from overflowing int; for example 1440 gives
    // 86,400,000.
    return minutes * 60000L;
  }

  public boolean isIntraday()
  {
    return minutes < 1440;
  }

  public boolean isRenko()
  {
    return false;
  }

  public boolean isHybridRenko()
  {
    return false;
  }

  public boolean isBidAsk()
  {
    return false;
  }

  /** The reversal of a hybrid renko size, in bricks; time sizes have none. */
  public int getReverseInterval()
  {
    return 0;
  }

  public Enums.BarSizeType getType()
  {
    return Enums.BarSizeType.TIME;
  }

  @Override
  public String toString()
  {
    // Daily sizes use integer division: 2880 shows as "2 day", and 2000 shows as "1 day".
    return isIntraday() ? minutes + " min" : minutes / 1440 + " day";
  }
}
