package com.melsanex.platform.sdk.profile;

import com.melsanex.platform.sdk.common.Tick;

import java.util.List;

/** The extremes of a volume profile's levels (0 without levels), and its last tick. */
public class ProfileStats
{
  private float maxDelta, minDelta, maxVolume, minVolume;
  private final Tick lastTick;

  public ProfileStats(VolumeProfile profile)
  {
    lastTick = profile.lastTick;
    List<VolumeLevel> levels = profile.getLevels();
    for (int i = 0; i < levels.size(); i++) {
      VolumeLevel l = levels.get(i);
      maxDelta = i == 0 ? l.getDelta() : Math.max(maxDelta, l.getDelta());
      minDelta = i == 0 ? l.getDelta() : Math.min(minDelta, l.getDelta());
      maxVolume = Math.max(maxVolume, l.getVolume());
      minVolume = i == 0 ? l.getVolume() : Math.min(minVolume, l.getVolume());
    }
  }

  public float getMaxDelta()
  {
    return maxDelta;
  }

  public float getMinDelta()
  {
    return minDelta;
  }

  public float getMaxVolume()
  {
    return maxVolume;
  }

  public float getMinVolume()
  {
    return minVolume;
  }

  public Tick getLastTick()
  {
    return lastTick;
  }
}
