package bars;

/** One price bar: the trades from its start time up to (not including) its end time. */
public class Bar implements Cloneable
{
  private final long startTime;
  private final long endTime;
  private final float open;
  private final float high;
  private final float low;
  private final float close;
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

  /** A copy of the same class. */
  public Bar copy()
  {
    try
    {
      return (Bar) clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new AssertionError(e);
    }
  }
}
