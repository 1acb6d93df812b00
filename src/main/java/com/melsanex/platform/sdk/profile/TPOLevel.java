/*
 * Holds one price band of a TPOProfile and its blocks, in the order the periods touched it.
 * TPOProfile writes the package fields volume, bid, ask and valueArea directly, and the POC test
 * asks the profile.
 */
package com.melsanex.platform.sdk.profile;

import java.util.ArrayList;
import java.util.List;

/** One price level of a TPO profile, from getLow() up to getHigh(), with its letters. */
public class TPOLevel
{
  private final TPOProfile profile;
  private final float low, high;
  private final List<TPOBlock> blocks = new ArrayList<>();
  float volume, bid, ask;
  boolean valueArea;

  TPOLevel(TPOProfile profile, float low, float high)
  {
    this.profile = profile;
    this.low = low;
    this.high = high;
  }

  // The period's letter is added once, for the first bar of the period that touches the level
  void touch(int period, long time, long endTime)
  {
    // Only the last block is compared, so periods are expected in time order; a period that
    // returns after another would add a second block for itself.
    if (blocks.isEmpty() || blocks.getLast().getPeriod() != period) blocks.add(new TPOBlock(this, period, time, endTime));
  }

  public TPOProfile getProfile()
  {
    return profile;
  }

  public List<TPOBlock> getBlocks()
  {
    return blocks;
  }

  /**
   * Returns the same live list as getBlocks.
   */
  public List<TPOBlock> getCells()
  {
    return blocks;
  }

  public int getTPOCount()
  {
    return blocks.size();
  }

  public boolean isPOC()
  {
    return profile.getPOCLevel() == this;
  }

  public float getLow()
  {
    return low;
  }

  public float getHigh()
  {
    return high;
  }

  public float getPrice()
  {
    // A level's price is its lower bound.
    return low;
  }

  public float getCenter()
  {
    return (low + high) / 2;
  }

  public boolean contains(float price)
  {
    // The band is half-open, so a price equal to high belongs to the next level up.
    return price >= low && price < high;
  }

  public float getVolume()
  {
    return volume;
  }

  // Bars carry no bid or ask volume; ticks do
  public float getBidVolume()
  {
    return bid;
  }

  public float getAskVolume()
  {
    return ask;
  }

  public float getDelta()
  {
    return getAskVolume() - getBidVolume();
  }
}
