package com.melsanex.platform.sdk.profile;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** The volume of one span at each price level; a bar's volume is shared by the levels it spans. */
public class VolumeProfile
{
  private final long endTime;
  private final float levelSize;
  private final int ticksPerLevel;
  private final TreeMap<Integer, VolumeLevel> levelMap = new TreeMap<>();
  private List<VolumeLevel> levels = List.of();
  private VolumeLevel poc;
  private float totalVolume;

  public VolumeProfile(long startTime, long endTime, float levelSize, int ticksPerLevel)
  {
    this.endTime = endTime;
    this.levelSize = levelSize;
    this.ticksPerLevel = ticksPerLevel;
  }

  public void addBar(float high, float low, float volume)
  {
    int lo = TPOProfile.levelIndex(low, levelSize), hi = TPOProfile.levelIndex(high, levelSize);
    for (int i = lo; i <= hi; i++)
      levelMap.computeIfAbsent(i, k -> new VolumeLevel(this, k * levelSize, (k + 1) * levelSize)).volume += volume / (hi - lo + 1);
    totalVolume += volume;
    levels = new ArrayList<>(levelMap.values());
    poc = levels.get(TPOProfile.pocIndex(volumes()));
  }

  private double[] volumes()
  {
    double[] v = new double[levels.size()];
    for (int i = 0; i < v.length; i++) v[i] = levels.get(i).getVolume();
    return v;
  }

  public int[] computeValueArea(double pct)
  {
    return TPOProfile.valueArea(volumes(), pct);
  }

  public List<VolumeLevel> getLevels()
  {
    return levels;
  }

  public VolumeLevel getPOCLevel()
  {
    return poc;
  }

  public float getPOCPrice()
  {
    return poc == null ? 0 : poc.getLow();
  }

  public int getTicksPerLevel()
  {
    return ticksPerLevel;
  }

  public long getEndTime()
  {
    return endTime;
  }

  public float getTotalVolume()
  {
    return totalVolume;
  }

  // Bars carry no bid or ask volume
  public float getTotalAskVolume()
  {
    return 0;
  }

  public float getTotalBidVolume()
  {
    return 0;
  }

  public float getTotalDelta()
  {
    return getTotalAskVolume() - getTotalBidVolume();
  }
}
