/*
 * Builds a TPO profile from bars or ticks. Each addBar maps the bar's time to a period counted
 * from sessionStart; it updates open, high, low and close, the initial-balance and opening ranges,
 * and the total volume; it adds the period's letter and an equal share of the volume to every
 * level the bar spans; then it rebuilds the ascending level list and picks the point of control.
 * onTick feeds the tick in as a one-price bar and adds its volume to the ask or bid total of both
 * the level and the profile. Value areas are computed on request, and the last result is kept and
 * marked on the levels.
 */
package com.melsanex.platform.sdk.profile;

import com.melsanex.platform.sdk.common.Instrument;
import com.melsanex.platform.sdk.common.Tick;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * A TPO profile: at each price level, one letter per period in which a bar traded there. Levels
 * ascend in price; a value area is the level indexes {low, high}.
 */
public class TPOProfile
{
  private final long sessionStart, startTime, endTime, periodMs;
  private final Instrument instrument;
  private final float levelSize;
  private final int ibPeriods;
  /**
   * Keyed by levelIndex, so iterating it yields the levels in ascending price.
   */
  private final TreeMap<Integer, TPOLevel> levelMap = new TreeMap<>();
  private List<TPOLevel> levels = List.of();
  private TPOLevel poc;
  private int[] valueArea;
  /**
   * The extremes start at the opposite limits so the first bar sets them.
   */
  private float open, high = -Float.MAX_VALUE, low = Float.MAX_VALUE, close;
  private float ibHigh = -Float.MAX_VALUE, ibLow = Float.MAX_VALUE, orHigh = -Float.MAX_VALUE, orLow = Float.MAX_VALUE;
  /**
   * periodCount is one past the highest period seen; orPeriods stays 1 unless the tick constructor
   * sets it.
   */
  private int periodCount, orPeriods = 1;
  private boolean volumePoc;
  private float totalVolume, askVolume, bidVolume;

  // Periods count from sessionStart, so a part split from its session keeps its letters; the
  // initial balance is the first ibPeriods periods, the opening range the first
  public TPOProfile(long sessionStart, long startTime, long endTime, long periodMs, Instrument instrument, float levelSize, int ibPeriods)
  {
    this.sessionStart = sessionStart;
    this.startTime = startTime;
    this.endTime = endTime;
    this.periodMs = periodMs;
    this.instrument = instrument;
    this.levelSize = levelSize;
    this.ibPeriods = ibPeriods;
  }

  // A profile fed by ticks: levels of minInterval ticks, the opening range of orPeriods periods,
  // the point of control by volume when volumePoc
  public TPOProfile(long startTime, long endTime, long periodMs, Instrument instrument, int minInterval, int ibPeriods, int orPeriods, boolean volumePoc)
  {
    // The session starts at startTime; a minimum tick of 0.25 with minInterval 4 gives levels of
    // 1.0, and a minInterval of 0 counts as 1.
    this(startTime, startTime, endTime, periodMs, instrument, (float)(instrument.getMinTick() * Math.max(1, minInterval)), ibPeriods);
    this.orPeriods = orPeriods;
    this.volumePoc = volumePoc;
  }

  public void onTick(Tick tick)
  {
    float p = tick.getPrice(), v = tick.getVolume();
    addBar(tick.getTime(), p, p, p, p, v);
    // addBar has just created the level for p, so this lookup finds it.
    TPOLevel level = levelMap.get(levelIndex(p, levelSize));
    // A tick whose side is unknown adds to the total volume only.
    if (tick.isAskTick()) {
      level.ask += v;
      askVolume += v;
    }
    if (tick.isBidTick()) {
      level.bid += v;
      bidVolume += v;
    }
  }

  public void addBar(long time, float open, float high, float low, float close, float volume)
  {
    int period = getPeriodIndex(time);
    // Only the first bar sets open, while every bar moves close.
    if (levelMap.isEmpty()) this.open = open;
    this.close = close;
    this.high = Math.max(this.high, high);
    this.low = Math.min(this.low, low);
    if (period < ibPeriods) {
      ibHigh = Math.max(ibHigh, high);
      ibLow = Math.min(ibLow, low);
    }
    if (period < orPeriods) {
      orHigh = Math.max(orHigh, high);
      orLow = Math.min(orLow, low);
    }
    periodCount = Math.max(periodCount, period + 1);
    totalVolume += volume;
    int lo = levelIndex(low, levelSize), hi = levelIndex(high, levelSize);
    // For example, with 30-minute periods, a bar 65 minutes into the session is in period 2, whose
    // letter spans minutes 60 to 90.
    long start = sessionStart + period * periodMs;
    for (int i = lo; i <= hi; i++) {
      TPOLevel level = levelMap.computeIfAbsent(i, k -> new TPOLevel(this, k * levelSize, (k + 1) * levelSize));
      level.touch(period, start, start + periodMs);
      // The bar's volume is split evenly, so a bar spanning 4 levels with volume 100 adds 25 to
      // each.
      level.volume += volume / (hi - lo + 1);
    }
    // The list is rebuilt and the POC recomputed on every bar, by volume when volumePoc is set and
    // by letter count otherwise.
    levels = new ArrayList<>(levelMap.values());
    poc = levels.get(pocIndex(counts(volumePoc)));
  }

  // Each level's volume, or its letters
  private double[] counts(boolean byVolume)
  {
    double[] counts = new double[levels.size()];
    for (int i = 0; i < counts.length; i++) counts[i] = byVolume ? levels.get(i).getVolume() : levels.get(i).getTPOCount();
    return counts;
  }

  static int levelIndex(double price, double size)
  {
    // The small epsilon keeps a price on a level boundary from dropping one level through
    // rounding: 0.3 / 0.1 is 2.9999999999999996 in doubles, which would floor to 2 without it.
    return (int)Math.floor(price / size + 1e-6);
  }

  // The largest count; of equal ones, the one nearest the middle, then the lower one
  static int pocIndex(double[] counts)
  {
    int best = 0;
    double mid = (counts.length - 1) / 2.0;
    for (int i = 1; i < counts.length; i++) {
      // For example, counts {2, 5, 5, 1} have their middle at 1.5; indexes 1 and 2 tie at 5 and
      // are equally near it, so the earlier, lower index 1 wins. An empty array gives 0.
      if (counts[i] > counts[best] || (counts[i] == counts[best] && Math.abs(i - mid) < Math.abs(best - mid))) best = i;
    }
    return best;
  }

  // From the POC, adds the next level above or below, whichever holds more (above on a tie), until
  // pct (a fraction, or a percent when above 1) of the total is held
  static int[] valueArea(double[] counts, double pct)
  {
    if (counts.length == 0) return null;
    if (pct > 1) pct /= 100;
    double total = 0;
    for (double c : counts) total += c;
    int lo = pocIndex(counts), hi = lo;
    double sum = counts[lo];
    // For example, counts {1, 3, 5, 2, 1} at 70 give a total of 12 and a target of 8.4. Starting
    // from the POC at index 2 (sum 5), below (3) beats above (2), so lo becomes 1 and the sum 8.
    // Then above (2) beats below (1), so hi becomes 3 and the sum 10, giving {1, 3}. A missing
    // side counts as -1, so the other side is always taken.
    while (sum < total * pct && (lo > 0 || hi < counts.length - 1)) {
      double above = hi < counts.length - 1 ? counts[hi + 1] : -1, below = lo > 0 ? counts[lo - 1] : -1;
      if (above >= below) sum += counts[++hi];
      else sum += counts[--lo];
    }
    return new int[] { lo, hi };
  }

  public int[] computeValueArea(double pct)
  {
    return markValueArea(valueArea(counts(false), pct));
  }

  public int[] computeVolumeValueArea(double pct)
  {
    return markValueArea(valueArea(counts(true), pct));
  }

  private int[] markValueArea(int[] va)
  {
    // Clears the flag on every level outside va, or on all levels when va is null.
    for (int i = 0; i < levels.size(); i++) levels.get(i).valueArea = va != null && i >= va[0] && i <= va[1];
    valueArea = va;
    return va;
  }

  /** The value area last computed, else the 70% one. */
  public int[] getValueArea()
  {
    return valueArea != null ? valueArea : computeValueArea(70);
  }

  public float getValueAreaHigh(int[] va)
  {
    // The top of the range is the high of its upper level, and a null range gives 0.
    return va == null ? 0 : levels.get(va[1]).getHigh();
  }

  public float getValueAreaLow(int[] va)
  {
    // The bottom of the range is the low of its lower level.
    return va == null ? 0 : levels.get(va[0]).getLow();
  }

  /** The most letters of a level. */
  public int getMaxRowTotal()
  {
    int max = 0;
    for (TPOLevel l : levels) max = Math.max(max, l.getTPOCount());
    return max;
  }

  public float getTotalVolume()
  {
    return totalVolume;
  }

  public float getAskVolume()
  {
    return askVolume;
  }

  public float getBidVolume()
  {
    return bidVolume;
  }

  public float getDelta()
  {
    return askVolume - bidVolume;
  }

  public List<TPOLevel> getLevels()
  {
    return levels;
  }

  public TPOLevel getPOCLevel()
  {
    return poc;
  }

  public float getPOCPrice()
  {
    // Returns 0 before any bar has been added.
    return poc == null ? 0 : poc.getPrice();
  }

  public int getPeriodIndex(long time)
  {
    // Integer division truncates toward zero, so a time less than one period before sessionStart
    // still gives period 0, and earlier times give negative periods.
    return (int)((time - sessionStart) / periodMs);
  }

  // Size-by-volume rows place a letter in the column of its period
  public int getColumn(int period)
  {
    return period;
  }

  public int getPeriodCount()
  {
    return periodCount;
  }

  public Instrument getInstrument()
  {
    return instrument;
  }

  public long getStartTime()
  {
    return startTime;
  }

  public long getEndTime()
  {
    return endTime;
  }

  public long getSessionStartTime()
  {
    return sessionStart;
  }

  public long getSessionEndTime()
  {
    // Returns the same value as getEndTime.
    return endTime;
  }

  public float getOpen()
  {
    return open;
  }

  public float getHigh()
  {
    return high;
  }

  public float getLow()
  {
    return low;
  }

  public float getClose()
  {
    return close;
  }

  public float getMid()
  {
    return (high + low) / 2;
  }

  // A part split from its session after the first periods has no range (NaN)
  public float getRangeHigh()
  {
    // ibLow above ibHigh means no bar fell within the first ibPeriods periods, so the starting
    // values are still in place.
    return ibLow > ibHigh ? Float.NaN : ibHigh;
  }

  public float getRangeLow()
  {
    return ibLow > ibHigh ? Float.NaN : ibLow;
  }

  public float getSecondaryRangeHigh()
  {
    // The same test for the opening range of the first orPeriods periods.
    return orLow > orHigh ? Float.NaN : orHigh;
  }

  public float getSecondaryRangeLow()
  {
    return orLow > orHigh ? Float.NaN : orLow;
  }
}
