/*
 * Builds a volume-at-price profile over a span by cutting prices into levels of levelSize, each
 * keyed by the integer index from TPOProfile.levelIndex. addBar spreads a bar's volume evenly over
 * the levels from its low index to its high index. It then rebuilds the ordered list of levels and
 * picks the point of control. onTick feeds a tick as a one-price bar and then adds its volume to
 * that level's bid or ask. The levels read their own values and the POC back through getLevels and
 * getPOCLevel.
 */
package com.melsanex.platform.sdk.profile;

import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.sdk.common.Tick;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** The volume of one span at each price level; a bar's volume is shared by the levels it spans. */
public class VolumeProfile extends ProfileBase
{
  private final int ticksPerLevel;
  /**
   * Keyed by level index, so values() comes out in rising price order; the levels list and the
   * value-area indexes depend on that order.
   */
  private final TreeMap<Integer, VolumeLevel> levelMap = new TreeMap<>();
  private List<VolumeLevel> levels = List.of();
  private VolumeLevel poc;
  private float totalVolume, askVolume, bidVolume;

  public VolumeProfile(long startTime, long endTime, float levelSize, int ticksPerLevel)
  {
    super(startTime, endTime, levelSize);
    this.ticksPerLevel = ticksPerLevel;
  }

  public VolumeProfile(long startTime, long endTime, Ticker ticker, int minInterval)
  {
    super(startTime, endTime, ticker, minInterval);
    this.ticksPerLevel = minInterval;
  }

  @Override
  public void onTick(Tick tick)
  {
    addBar(tick.getPrice(), tick.getPrice(), tick.getVolume());
    // The level always exists here, because addBar has just created it for this same index, so get
    // never returns null.
    VolumeLevel level = levelMap.get(TPOProfile.levelIndex(tick.getPrice(), levelSize));
    if (tick.isAskTick()) {
      level.ask += tick.getVolume();
      askVolume += tick.getVolume();
    }
    if (tick.isBidTick()) {
      level.bid += tick.getVolume();
      bidVolume += tick.getVolume();
    }
    lastTick = tick;
  }

  public void addBar(float high, float low, float volume)
  {
    int lo = TPOProfile.levelIndex(low, levelSize), hi = TPOProfile.levelIndex(high, levelSize);
    for (int i = lo; i <= hi; i++)
      levelMap.computeIfAbsent(i, k -> new VolumeLevel(this, k * levelSize, (k + 1) * levelSize)).volume += volume / (hi - lo + 1);
    totalVolume += volume;
    // The list and the POC are rebuilt after every bar, from the full volume array, so each addBar
    // costs time in proportion to the number of levels.
    levels = new ArrayList<>(levelMap.values());
    poc = levels.get(TPOProfile.pocIndex(volumes()));
  }

  private double[] volumes()
  {
    double[] v = new double[levels.size()];
    for (int i = 0; i < v.length; i++) v[i] = levels.get(i).getVolume();
    return v;
  }

  /**
   * The result indexes into getLevels, not prices; it is whatever TPOProfile.valueArea gives for
   * the volumes in list order.
   */
  public int[] computeValueArea(double pct)
  {
    return TPOProfile.valueArea(volumes(), pct);
  }

  public List<VolumeLevel> getLevels()
  {
    return levels;
  }

  public int[] getValueArea(double pct) { return computeValueArea(pct); }

  public VolumeLevel getPocLevel() { return poc; }

  public VolumeLevel getPOCLevel()
  {
    return poc;
  }

  public float getPOCPrice()
  {
    // Zero before anything has been added; otherwise the POC's lower bound, not its center.
    return poc == null ? 0 : poc.getLow();
  }

  public int getTicksPerLevel()
  {
    return ticksPerLevel;
  }

  public long getEndTime()
  {
    return end;
  }

  public float getTotalVolume()
  {
    return totalVolume;
  }

  // Bars carry no bid or ask volume; ticks do
  public float getAskVolume()
  {
    return askVolume;
  }

  @Override
  public float getBidVolume()
  {
    return bidVolume;
  }

  @Override
  public float getDelta()
  {
    return getAskVolume() - getBidVolume();
  }
}
