/*
 * Sends one closing order for a position's full size, with its prices set OFFSET_TICKS ticks from
 * the average price and rounded by the instrument; NaN leaves a price slot empty.
 */
package com.melsanex.platform.common;

import com.melsanex.platform.databean.MWOrder.OrderType;
import com.melsanex.platform.databean.Position;

/**
 * Protective orders for a position: a stop on the losing side or a limit on the winning side of
 * its average price, OFFSET_TICKS away. The user moves them on the chart.
 */
public class AttachOrders
{
  static final int OFFSET_TICKS = 10;

  public static void attachStop(Position p)
  {
    attach(p, OrderType.STP, Double.NaN, price(p, -1));
  }

  public static void attachLimit(Position p)
  {
    attach(p, OrderType.LMT, price(p, 1), Double.NaN);
  }

  public static void attachTrail(Position p)
  {
    attach(p, OrderType.TRAIL, Double.NaN, price(p, -1));
  }

  public static void attachStopLimit(Position p)
  {
    attach(p, OrderType.STPLMT, price(p, -1), price(p, -1));
  }

  public static void attachTrailLimit(Position p)
  {
    attach(p, OrderType.TRAILLMT, price(p, -1), price(p, -1));
  }

  // side 1 is the position's winning side, -1 its losing side
  private static double price(Position p, int side)
  {
    // Signum flips the side for short positions. For example, a stop for 100 long at 50.00 with
    // tick 0.01 gives 50.00 - 0.10 = 49.90, and for 100 short it gives 50.10; a flat position
    // gives the average price itself.
    double offset = OFFSET_TICKS * p.getInstrument().getMinTick() * side * Math.signum(p.getQuantity());
    return p.getInstrument().round(p.getAvgPrice() + offset);
  }

  private static void attach(Position p, OrderType type, double limitPrice, double auxPrice)
  {
    TradeActions.send(TradeActions.closingOrder(p, Math.abs(p.getQuantity()), type, limitPrice, auxPrice));
  }
}
