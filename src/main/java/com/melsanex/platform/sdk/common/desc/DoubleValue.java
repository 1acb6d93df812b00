/*
 * Holds a number together with BaseInfo's enabled flag, and writes both as a JSON object that
 * DoubleRangeDescriptor.fromJson reads back.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.BaseInfo;

import org.json.JSONObject;
import org.json.JSONString;

/** A number that can be switched on or off. */
public class DoubleValue extends BaseInfo implements JSONString {
  private final double value;

  public DoubleValue(double value) {
    this(value, true);
  }

  public DoubleValue(double value, boolean enabled) {
    super(enabled);
    this.value = value;
  }

  public double getValue() { return value; }

  /**
   * Returns the same value as getValue.
   */
  public double getThreshold() { return value; }

  @Override
  public String toJSONString() {
    return new JSONObject().put("value", value).put("enabled", isEnabled()).toString();
  }
}
