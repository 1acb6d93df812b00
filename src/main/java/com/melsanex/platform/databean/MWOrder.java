/*
 * Describes one order, either built locally (as CustomOrder does) with no id or status, or read
 * from the provider's listing with both. orderId and status are set only by the JSON constructor,
 * and every other field is fixed. The status text decides isActive and isFilled, and the type name
 * decides which price is the working one.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.common.ValueFormat;

import org.json.JSONObject;

/** An order for an account; prices that the type does not use are NaN. */
public class MWOrder
{
  public enum OrderType
  {
    MKT, LMT, STP, STPLMT, TRAIL, TRAILLMT
  }

  private final Account account;
  private final MWInstrument instrument;
  private final boolean buy;
  private final double quantity;
  private final OrderType type;
  private final double limitPrice;
  private final double auxPrice;
  private String orderId;
  private String status;

  public MWOrder(Account account, MWInstrument instrument, boolean buy, double quantity, OrderType type, double limitPrice, double auxPrice)
  {
    this.account = account;
    this.instrument = instrument;
    this.buy = buy;
    this.quantity = quantity;
    this.type = type;
    this.limitPrice = limitPrice;
    this.auxPrice = auxPrice;
  }

  /** An order as the provider lists it. */
  public MWOrder(JSONObject o, Account account, MWInstrument instrument)
  {
    this(account, instrument, o.getString("side").equals("BUY"), o.getDouble("quantity"), OrderType.valueOf(o.getString("type")),
        o.optDouble("limitPrice"), o.optDouble("auxPrice"));
    orderId = o.getString("orderId");
    status = o.getString("status");
  }

  public String getOrderId()
  {
    return orderId;
  }

  public Account getAccount()
  {
    return account;
  }

  public MWInstrument getAcctInstrument()
  {
    return instrument;
  }

  public boolean isBuy()
  {
    return buy;
  }

  public double getQuantity()
  {
    return quantity;
  }

  public OrderType getType()
  {
    return type;
  }

  public double getLimitPrice()
  {
    return limitPrice;
  }

  public double getAuxPrice()
  {
    return auxPrice;
  }

  public boolean isLimitType()
  {
    // Types whose names end in LMT count as limit types: LMT, STPLMT and TRAILLMT, but not STP or
    // TRAIL.
    return type.name().endsWith("LMT");
  }

  /** The price the order works at, as the provider prices it: the limit for limit types, else the stop. */
  public double getWorkingPrice()
  {
    return isLimitType() ? limitPrice : auxPrice;
  }

  public boolean isActive()
  {
    // Any status other than these exact strings makes an order neither active nor filled. The same
    // holds for the null status of a locally built order.
    return "Working".equals(status);
  }

  public boolean isFilled()
  {
    return "Filled".equals(status);
  }

  /** The named property as shown to the user. */
  public String format(String prop)
  {
    switch (prop)
    {
      case "adjustedQuantity": return ValueFormat.formatQuantity(quantity);
      case "limitPrice": return instrument.formatValue(limitPrice);
      case "auxPrice": return instrument.formatValue(auxPrice);
      default: throw new IllegalArgumentException(prop);
    }
  }
}
