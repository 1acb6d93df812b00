/*
 * Reads the user's one-click order definitions from the workspace and turns one into an MWOrder
 * priced off the last price. getAll builds a fresh list on each call, and createOrder rounds each
 * price to the instrument's tick.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.databean.MWOrder.OrderType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An order the user has defined for one-click entry, kept in customOrders.json of the workspace:
 * name, side, quantity, order type and, for a limit or stop, its distance from the last price in
 * ticks.
 */
public class CustomOrder
{
  private final String name;
  private final boolean buy;
  private final double quantity;
  private final OrderType type;
  private final int offsetTicks;

  public CustomOrder(JSONObject o)
  {
    name = o.getString("name");
    buy = o.getString("side").equals("BUY");
    quantity = o.getDouble("quantity");
    // A missing type means a market order; an unknown type name makes valueOf throw.
    type = OrderType.valueOf(o.optString("type", "MKT"));
    offsetTicks = o.optInt("offset", 0);
  }

  public static List<CustomOrder> getAll()
  {
    List<CustomOrder> orders = new ArrayList<>();
    // A workspace file without an orders array gives an empty list.
    JSONArray stored = Workspace.read("customOrders").optJSONArray("orders");
    for (int i = 0; stored != null && i < stored.length(); i++) orders.add(new CustomOrder(stored.getJSONObject(i)));
    return orders;
  }

  public String getName()
  {
    return name;
  }

  /**
   * The order for the account and instrument at the last price. A limit lies the distance below the
   * last price for a buy and above it for a sell; a stop lies on the other side.
   */
  public MWOrder createOrder(Account account, MWInstrument instrument, double lastPrice)
  {
    // Example: 4 ticks of 0.25 on a buy give away = 1.0, so a limit sits at last − 1.0 and a stop
    // at last + 1.0; a sell flips both sides.
    double away = offsetTicks * instrument.getMinTick() * (buy ? 1 : -1);
    double limit = Double.NaN, aux = Double.NaN;
    if (type == OrderType.LMT) limit = instrument.round(lastPrice - away);
    else if (type == OrderType.STP) aux = instrument.round(lastPrice + away);
    return new MWOrder(account, instrument, buy, quantity, type, limit, aux);
  }
}
