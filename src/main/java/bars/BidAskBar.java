/*
 * A chart bar of one size that also keeps a bid and an ask, both set once in the constructor.
 */
package bars;

import com.melsanex.platform.sdk.common.BarSize;

/** A bar that also holds the bid and ask at its close. */
public class BidAskBar extends ChartBar
{
  /**
   * Both are fixed at construction; update changes only the inherited prices.
   */
  private final float bid;
  private final float ask;

  public BidAskBar(BarSize barSize, long startTime, float open, float high, float low, float close, long volume, float bid, float ask)
  {
    super(barSize, startTime, open, high, low, close, volume);
    this.bid = bid;
    this.ask = ask;
  }

  public float getBid()
  {
    return bid;
  }

  public float getAsk()
  {
    return ask;
  }
}
