/*
 * Wraps the provider's JSON reply to an impact request and reads each estimate from it on demand.
 * Each getter throws the JSON library's exception if its key is missing. tradeValue is read as
 * text and the others as numbers.
 */
package com.melsanex.platform.service;

import org.json.JSONObject;

/** The provider's estimate of what an order would change in its account. */
public class OrderImpact
{
  private final JSONObject json;

  public OrderImpact(JSONObject json)
  {
    this.json = json;
  }

  public String getTradeValue()
  {
    return json.getString("tradeValue");
  }

  public double getCommission()
  {
    return json.getDouble("commission");
  }

  public double getBuyPowerChange()
  {
    return json.getDouble("buyPowerChange");
  }

  public double getMaintExcessChange()
  {
    return json.getDouble("maintExcessChange");
  }

  public double getNewBuyPower()
  {
    return json.getDouble("newBuyPower");
  }

  public double getNewMaintExcess()
  {
    return json.getDouble("newMaintExcess");
  }
}
