/*
 * Base of profiles built from ticks: add keeps only the ticks within start..end, tracks the
 * highest and lowest price seen, and passes each kept tick to the subclass's onTick. The level
 * size is the instrument's minimum tick times minInterval, with minInterval taken as at least 1.
 */
package com.melsanex.platform.sdk.profile;

import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.sdk.common.Tick;

/** A profile of the span start..end, fed tick by tick; a level is minInterval ticks of the instrument high. */
public abstract class ProfileBase
{
  protected final long start, end;
  protected final float levelSize;
  protected Tick firstTick, lastTick;
  /**
   * These start at the opposite extremes so the first tick sets both; with no tick added, getTop
   * returns -Float.MAX_VALUE and getBottom returns Float.MAX_VALUE.
   */
  private float top = -Float.MAX_VALUE, bottom = Float.MAX_VALUE;
  Ticker ticker;

  protected ProfileBase(long start, long end, Ticker ticker, int minInterval)
  {
    // A minimum tick of 0.25 with minInterval 4 gives levels of 1.0; a minInterval of 0 or less
    // counts as 1.
    this(start, end, (float)(ticker.getInstrument().getMinTick() * Math.max(1, minInterval)));
    this.ticker = ticker;
  }

  protected ProfileBase(long start, long end, float levelSize)
  {
    this.start = start;
    this.end = end;
    this.levelSize = levelSize;
  }

  // a tick outside the span is left out
  public void add(Tick tick)
  {
    // Both ends of the span are inclusive.
    if (tick.getTime() < start || tick.getTime() > end) return;
    top = Math.max(top, tick.getPrice());
    bottom = Math.min(bottom, tick.getPrice());
    onTick(tick);
  }

  public abstract void onTick(Tick tick);

  public boolean isEmpty()
  {
    // Depends on lastTick, which add itself never sets.
    return lastTick == null;
  }

  public float getLevelSize()
  {
    return levelSize;
  }

  public float getTop()
  {
    return top;
  }

  public float getBottom()
  {
    return bottom;
  }

  public abstract float getBidVolume();

  public abstract float getDelta();
}
