package com.melsanex.platform.databean;

/** The open quantity of an instrument in an account and its average price. */
public class PositionSummary
{
  private final double quantity;
  private final double avgPrice;

  public PositionSummary(double quantity, double avgPrice)
  {
    this.quantity = quantity;
    this.avgPrice = avgPrice;
  }

  public double getQuantity()
  {
    return quantity;
  }

  public double getAvgPrice()
  {
    return avgPrice;
  }
}
