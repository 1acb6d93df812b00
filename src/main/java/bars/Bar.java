/*
 * Holds one bar's times, prices and volume. Start, end, open and volume are fixed, while update
 * moves high, low and close as trades arrive. copy gives a separate bar of the same class.
 */
package bars;

import com.melsanex.platform.sdk.common.Enums.BarInput;
import com.melsanex.platform.sdk.common.PriceData;

/** One price bar: the trades from its start time up to (not including) its end time. */
public class Bar implements Cloneable, PriceData
{
  private final long startTime;
  private final long endTime;
  private final float open;
  private float high;
  private float low;
  private float close;
  private final long volume;

  public Bar(long startTime, long endTime, float open, float high, float low, float close, long volume)
  {
    this.startTime = startTime;
    this.endTime = endTime;
    this.open = open;
    this.high = high;
    this.low = low;
    this.close = close;
    this.volume = volume;
  }

  public long getStartTime()
  {
    return startTime;
  }

  public long getEndTime()
  {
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

  public long getVolume()
  {
    return volume;
  }

  /** The value of the bar that a line draws. */
  public float valueFor(BarInput input, Bar prev)
  {
    // MIDPOINT and TYPICAL are averages: high 12, low 10 and close 11 give 11 for both. CLOSE and
    // any other input fall through to the close.
    switch (input)
    {
      case OPEN: return open;
      case HIGH: return high;
      case LOW: return low;
      case MIDPOINT: return (high + low) / 2;
      case TYPICAL: return (high + low + close) / 3;
      default: return close;
    }
  }

  /** A trade at the price while the bar is open: it closes there and widens its range. */
  public void update(float price)
  {
    // A trade at 11 on a bar with high 10 and low 8 makes high and close 11 and leaves low at 8.
    high = Math.max(high, price);
    low = Math.min(low, price);
    close = price;
  }

  /** A copy of the same class. */
  public Bar copy()
  {
    try
    {
      // Object.clone copies every field, keeps the runtime class and shares any referenced
      // objects. Bar is Cloneable, so the exception cannot occur.
      return (Bar) clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new AssertionError(e);
    }
  }
}
