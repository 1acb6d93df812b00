/*
 * Holds one position row from the provider, fixed at construction: its id, account, instrument,
 * signed quantity and average price. Execution finds the row by id through Positions, and a
 * quantity of exactly 0 marks it closed.
 */
package com.melsanex.platform.databean;

import org.json.JSONObject;

/** The signed quantity of an instrument that an account holds. */
public class Position
{
  private final String id;
  private final Account account;
  private final MWInstrument instrument;
  private final double quantity;
  private final double avgPrice;

  public Position(JSONObject o, Account account, MWInstrument instrument)
  {
    id = o.getString("id");
    this.account = account;
    this.instrument = instrument;
    quantity = o.getDouble("quantity");
    avgPrice = o.getDouble("avgPrice");
  }

  public String getId()
  {
    return id;
  }

  public Account getAccount()
  {
    return account;
  }

  public MWInstrument getInstrument()
  {
    return instrument;
  }

  public double getQuantity()
  {
    return quantity;
  }

  public double getAvgPrice()
  {
    return avgPrice;
  }

  public boolean isOpen()
  {
    return quantity != 0;
  }
}
