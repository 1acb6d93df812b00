package com.melsanex.platform.sdk.profile;

/** The volume traded at one price level, from getLow() up to getHigh(). */
public class VolumeLevel
{
  private final VolumeProfile profile;
  private final float low, high;
  float volume;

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

  public float getCenter()
  {
    return (low + high) / 2;
  }

  public float getVolume()
  {
    return volume;
  }

  // Bars carry no bid or ask volume
  public float getBidVolume()
  {
    return 0;
  }

  public float getAskVolume()
  {
    return 0;
  }

  public float getDelta()
  {
    return getAskVolume() - getBidVolume();
  }

  public boolean isPOC()
  {
    return profile.getPOCLevel() == this;
  }
}
