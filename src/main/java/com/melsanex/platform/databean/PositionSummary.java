package com.melsanex.platform.databean;

/** The open position of an instrument in an account. */
public class PositionSummary
{
  private final double avgPrice;

  public PositionSummary(double avgPrice)
  {
    this.avgPrice = avgPrice;
  }

  public double getAvgPrice()
  {
    return avgPrice;
  }
}
