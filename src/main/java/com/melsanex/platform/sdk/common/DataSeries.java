/*
 * Holds one instrument's bars in time order, with lookups by index and by time. findIndex
 * binary-searches the bars by start time. The ticker-based getters answer from the last bar only
 * when the ticker's instrument is this series' instrument object, and otherwise return 0. The
 * visible start and end span the whole list.
 */
package com.melsanex.platform.sdk.common;

import bars.ChartBar;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.Ticker;

import java.util.List;

/** The bars of one instrument at one bar size, oldest first. */
public class DataSeries
{
  private final MWInstrument instrument;
  private final BarSize barSize;
  private final List<ChartBar> bars;

  public DataSeries(MWInstrument instrument, BarSize barSize, List<ChartBar> bars)
  {
    this.instrument = instrument;
    this.barSize = barSize;
    // The list is held as passed, so later changes to it show through every getter.
    this.bars = bars;
  }

  public MWInstrument getInstrument()
  {
    return instrument;
  }

  public BarSize getBarSize()
  {
    return barSize;
  }

  public List<ChartBar> getBars()
  {
    return bars;
  }

  public int size()
  {
    return bars.size();
  }

  public float getHigh(int index)
  {
    return bars.get(index).getHigh();
  }

  public float getLow(int index)
  {
    return bars.get(index).getLow();
  }

  public long getStartTime(int index)
  {
    return bars.get(index).getStartTime();
  }

  /** The index of the bar that holds the time, or -1. */
  public int findIndex(long time)
  {
    // Needs bars sorted by start time. A time before the mid bar's start moves the search left,
    // and one that the mid bar does not contain moves it right. For example, with three bars, lo 0
    // and hi 2 give mid 1 on the first pass.
    int lo = 0, hi = bars.size() - 1;
    while (lo <= hi)
    {
      // The unsigned shift keeps the midpoint non-negative even if lo + hi overflows int.
      int mid = (lo + hi) >>> 1;
      ChartBar b = bars.get(mid);
      if (time < b.getStartTime()) hi = mid - 1;
      else if (!b.contains(time)) lo = mid + 1;
      else return mid;
    }
    return -1;
  }

  // The latest bar, when the ticker is of this series' instrument.
  private ChartBar latest(Ticker ticker)
  {
    // Instruments are compared by reference, not by equals; an empty list also gives null.
    return bars.isEmpty() || ticker.getInstrument() != instrument ? null : bars.getLast();
  }

  /** The latest close of the ticker's instrument; 0 for none. */
  public float getClose(Ticker ticker)
  {
    ChartBar b = latest(ticker);
    return b == null ? 0 : b.getClose();
  }

  public long getStartTime(Ticker ticker)
  {
    ChartBar b = latest(ticker);
    return b == null ? 0 : b.getStartTime();
  }

  // The whole series, unless the chart that shows it tells otherwise
  public long getVisibleStartTime()
  {
    // Both visible bounds are 0 for an empty series.
    return bars.isEmpty() ? 0 : bars.getFirst().getStartTime();
  }

  public long getVisibleEndTime()
  {
    return bars.isEmpty() ? 0 : bars.getLast().getEndTime();
  }
}
