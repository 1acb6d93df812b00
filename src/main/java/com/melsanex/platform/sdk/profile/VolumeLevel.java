/*
 * One price band of a VolumeProfile, from low inclusive to high exclusive, with the total, bid and
 * ask volume that the profile adds to it. The profile writes the package-private fields directly.
 * The level reads back through its profile to format prices, to learn whether it is the point of
 * control, and to compare its bid and ask volume with every level for the outlines.
 */
package com.melsanex.platform.sdk.profile;

/** The volume traded at one price level, from getLow() up to getHigh(). */
public class VolumeLevel
{
  private final VolumeProfile profile;
  private final float low, high;
  float volume, bid, ask;

  VolumeLevel(VolumeProfile profile, float low, float high)
  {
    this.profile = profile;
    this.low = low;
    this.high = high;
  }

  public float getLow()
  {
    return low;
  }

  public float getHigh()
  {
    return high;
  }

  /** A price as the instrument shows it. */
  public String format(float price)
  {
    return profile.ticker.format(price);
  }

  public float getCenter()
  {
    return (low + high) / 2;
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

  // The outlines mark the level of most volume, of most ask and of most bid volume
  public boolean hasVolumeOutline()
  {
    return isPOC();
  }

  public boolean hasAskOutline()
  {
    // True only when this level has some ask volume and no level has more. Tied levels all get the
    // outline. A profile fed only bars has every ask at zero, so no level gets one.
    return ask > 0 && profile.getLevels().stream().allMatch(l -> l.ask <= ask);
  }

  public boolean hasBidOutline()
  {
    return bid > 0 && profile.getLevels().stream().allMatch(l -> l.bid <= bid);
  }

  public boolean contains(float price)
  {
    // Low is inclusive and high exclusive, so a price on a boundary belongs to the upper level.
    return price >= low && price < high;
  }

  public boolean containsPrice(float price) { return contains(price); }

  public float getDelta()
  {
    return getAskVolume() - getBidVolume();
  }

  public boolean isPOC()
  {
    return profile.getPOCLevel() == this;
  }
}
