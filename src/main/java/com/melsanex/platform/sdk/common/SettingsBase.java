/*
 * A name-to-value map with typed readers. get and getEnum cast without a check, so a wrong type
 * shows up as a ClassCastException at the caller's use. The number readers fall back to a default
 * instead.
 */
package com.melsanex.platform.sdk.common;

import com.melsanex.platform.sdk.common.desc.DoubleValue;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;

/** Setting values by name, of the types their descriptors define. */
public class SettingsBase {
  protected final Map<String, Object> values = new LinkedHashMap<>();

  @SuppressWarnings("unchecked")
  public <T> T get(String name) {
    return (T) values.get(name);
  }

  public void set(String name, Object value) {
    values.put(name, value);
  }

  /** True for a true Boolean or an enabled BaseInfo. */
  public boolean getBoolean(String name) {
    Object v = values.get(name);
    // A BaseInfo counts by its flag, so a disabled ColorInfo reads false.
    if (v instanceof BaseInfo) return ((BaseInfo) v).isEnabled();
    return Boolean.TRUE.equals(v);
  }

  public boolean is(String name) {
    return getBoolean(name);
  }

  @SuppressWarnings("unchecked")
  public <T> T getEnum(String name) {
    return (T) values.get(name);
  }

  public int getInt(String name) {
    // Truncates toward zero: 2.9 gives 2 and -2.9 gives -2. A missing or non-numeric value gives
    // 0.
    return (int) getDouble(name);
  }

  public double getDouble(String name) {
    return getDouble(name, 0);
  }

  /** The colour of a ColorInfo, enabled or not. */
  public Color getColor(String name) {
    return values.get(name) instanceof ColorInfo c ? c.getValue() : null;
  }

  public double getDouble(String name, double def) {
    Object v = values.get(name);
    // Any Number or a DoubleValue counts; anything else, including null, gives def.
    return v instanceof Number n ? n.doubleValue() : v instanceof DoubleValue d ? d.getValue() : def;
  }
}
