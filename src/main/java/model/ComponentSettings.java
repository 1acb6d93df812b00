package model;

import com.melsanex.platform.sdk.common.BaseInfo;

import java.util.HashMap;
import java.util.Map;

/** The stored attributes of a drawing, by name. */
public class ComponentSettings {
  private final Map<String, Object> values = new HashMap<>();

  public Object get(String name) {
    return values.get(name);
  }

  public void set(String name, Object value) {
    values.put(name, value);
  }

  /** True for a true Boolean or an enabled BaseInfo. */
  public boolean getBoolean(String name) {
    Object v = values.get(name);
    if (v instanceof BaseInfo) return ((BaseInfo) v).isEnabled();
    return Boolean.TRUE.equals(v);
  }

  /** Hands the changed attributes to the drawing; no drawing reads them yet. */
  public void apply() {
  }

  public void increaseFontSize() {
  }

  public void decreaseFontSize() {
  }
}
