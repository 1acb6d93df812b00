/*
 * Takes a snapshot of a VolumeProfile in one pass over its levels: the highest and lowest delta,
 * the highest and lowest volume, and the profile's last tick.
 */
package com.melsanex.platform.sdk.profile;

import com.melsanex.platform.sdk.common.Tick;

/** The extremes of a volume profile's levels (0 without levels), and its last tick. */
public class ProfileStats
{
  private float maxDelta, minDelta, maxVolume, minVolume;
  private final Tick lastTick;

  public ProfileStats(VolumeProfile profile)
  {
    // Read straight from the profile's field, which is reachable within the package.
    lastTick = profile.lastTick;
    for (VolumeLevel l : profile.getLevels()) {
      // The first level seeds both delta extremes and the minimum volume so they aren't held at
      // their starting 0; maxVolume starts from 0 instead.
      boolean first = l == profile.getLevels().getFirst();
      maxDelta = first ? l.getDelta() : Math.max(maxDelta, l.getDelta());
      minDelta = first ? l.getDelta() : Math.min(minDelta, l.getDelta());
      maxVolume = Math.max(maxVolume, l.getVolume());
      minVolume = first ? l.getVolume() : Math.min(minVolume, l.getVolume());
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
