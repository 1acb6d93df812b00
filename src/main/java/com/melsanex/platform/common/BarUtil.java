/*
 * Binary search over bars sorted by start time; an empty list gives -1 at once.
 */
package com.melsanex.platform.common;

import bars.Bar;

import java.util.List;

public class BarUtil
{
  // Index of the bar that starts at startTime in bars sorted by start time, -1 if none does.
  public static int indexOf(List<? extends Bar> bars, long startTime)
  {
    int lo = 0, hi = bars.size() - 1;
    while (lo <= hi) {
      // The unsigned shift halves the sum without overflow; with duplicate start times, any one of
      // the matches may be found.
      int mid = (lo + hi) >>> 1;
      long t = bars.get(mid).getStartTime();
      if (t == startTime) return mid;
      if (t < startTime) lo = mid + 1;
      else hi = mid - 1;
    }
    return -1;
  }
}
