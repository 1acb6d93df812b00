/*
 * Holds one trade as immutable values; the side number is read only through its sign, so any
 * positive value counts as an ask tick and any negative one as a bid tick.
 */
package com.melsanex.platform.sdk.common;

/** A trade: its time, price and size, and its side (1 at the ask, -1 at the bid, 0 unknown). */
public class Tick
{
  private final long time;
  private final float price, volume;
  private final int side;

  public Tick(long time, float price, float volume, int side)
  {
    this.time = time;
    this.price = price;
    this.volume = volume;
    this.side = side;
  }

  public long getTime()
  {
    return time;
  }

  public float getPrice()
  {
    return price;
  }

  public float getVolume()
  {
    return volume;
  }

  public boolean isAskTick()
  {
    return side > 0;
  }

  public boolean isBidTick()
  {
    return side < 0;
  }
}
