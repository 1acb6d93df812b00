/*
 * Carries the combined average price and signed quantity that Positions.getSummary computes for
 * one instrument in one account.
 */
package com.melsanex.platform.databean;

/** The open position of an instrument in an account. */
public class PositionSummary
{
  private final double avgPrice, quantity;

  public PositionSummary(double avgPrice, double quantity)
  {
    this.avgPrice = avgPrice;
    this.quantity = quantity;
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
