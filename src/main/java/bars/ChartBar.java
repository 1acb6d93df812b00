/*
 * Ties a bar to a bar size and derives its end time from that size. A derived bar can point to the
 * source bar it was built from. The price accessors that take data and type return the stored
 * prices unchanged.
 */
package bars;

import com.melsanex.platform.common.Enums.BarType;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums.BarData;
import com.melsanex.platform.service.DataService;

/** A bar as the chart shows it, of one bar size. */
public class ChartBar extends Bar
{
  private final BarSize barSize;
  /**
   * Null for a bar built straight from data; only the derived-bar constructor sets it.
   */
  private ChartBar source;

  public ChartBar(BarSize barSize, long startTime, float open, float high, float low, float close, long volume)
  {
    // The end is the start plus the size: with a 60000 ms size starting at 0 the bar ends at
    // 60000, so contains(59999) is true and contains(60000) is false.
    super(startTime, startTime + barSize.getSizeMillis(), open, high, low, close, volume);
    this.barSize = barSize;
  }

  /** A bar computed from the source bar (Heikin-Ashi): the same time, other prices. */
  public ChartBar(ChartBar source, float open, float high, float low, float close)
  {
    this(source.getBarSize(), source.getStartTime(), open, high, low, close, source.getVolume());
    this.source = source;
  }

  public BarSize getBarSize()
  {
    return barSize;
  }

  public boolean contains(long time)
  {
    return time >= getStartTime() && time < getEndTime();
  }

  public boolean isComplete()
  {
    // The bar counts as complete once DataService's current time reaches its end time; a bar still
    // forming returns false.
    return getEndTime() <= DataService.currentTime();
  }

  /** The bar this one shows: itself, for a plain time bar. */
  public Bar getSource()
  {
    return source == null ? this : source;
  }

  // The provider serves trade bars only, and the data mode has made the bar's prices already.
  public float openFor(BarData data, BarType type)
  {
    return getOpen();
  }

  public float highFor(BarData data, BarType type)
  {
    return getHigh();
  }

  public float lowFor(BarData data, BarType type)
  {
    return getLow();
  }

  public float closeFor(BarData data, BarType type)
  {
    return getClose();
  }

  // The traded range; differs from high and low only for bars built from price steps.
  public float getRealHigh()
  {
    return getHigh();
  }

  public float getRealLow()
  {
    return getLow();
  }

  // 0: the provider's bars carry none
  public long getOpenInterest()
  {
    return 0;
  }

  public float getSettlement()
  {
    return 0;
  }
}
