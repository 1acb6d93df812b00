/*
 * Reads trading.json once per instance and writes the whole object back whenever confirmation is
 * changed.
 */
package com.melsanex.platform.common;

import com.melsanex.platform.databean.Workspace;

import org.json.JSONObject;

/** The user's trading preferences, kept in trading.json of the workspace. */
public class TradingPrefs
{
  private final JSONObject data = Workspace.read("trading");

  /** Orders are confirmed before they are sent, until the user hides the warning. */
  public boolean isConfirmOrders()
  {
    // True until set otherwise; showFilledOrders below defaults to false and has no setter here.
    return data.optBoolean("confirmOrders", true);
  }

  public void setConfirmOrders(boolean confirm)
  {
    data.put("confirmOrders", confirm);
    Workspace.write("trading", data);
  }

  /** Filled orders stay on the chart as order markers. */
  public boolean isShowFilledOrders()
  {
    return data.optBoolean("showFilledOrders", false);
  }
}
