/*
 * Makes a plain number setting: the double default is wrapped as an enabled DoubleValue, and the
 * setting is never optional.
 */
package com.melsanex.platform.sdk.common.desc;

public class DoubleDescriptor extends DoubleRangeDescriptor {
  public DoubleDescriptor(String key, String name, double defaultValue, double min, double max, double step) {
    super(key, name, new DoubleValue(defaultValue), min, max, step);
  }
}
