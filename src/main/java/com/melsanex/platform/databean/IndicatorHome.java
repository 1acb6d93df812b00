/*
 * Maps older indicator records onto IndicatorInfo. The id is read as it stands, and a record
 * without an enabled flag counts as enabled.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.sdk.common.IndicatorInfo;

import org.json.JSONObject;

/** Reads the older price indicators. */
public class IndicatorHome
{
  /** The older files name the indicators as the chart does. */
  public static String convertOldName(String id) { return id; }

  public static IndicatorInfo fromJSON(Object parent, JSONObject json)
  {
    return new IndicatorInfo(json.getString("id"), null, json.optBoolean("enabled", true));
  }
}
