package model;

import com.melsanex.platform.sdk.common.BaseInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/** The stored attributes of a drawing, by name: booleans, numbers (colours as ARGB) and text. */
public class ComponentSettings {
  private final Map<String, Object> values = new LinkedHashMap<>();
  private Runnable onApply;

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

  public double getDouble(String name, double def) {
    return values.get(name) instanceof Number n ? n.doubleValue() : def;
  }

  /** Hands the changed attributes to the drawing. */
  public void apply() {
    if (onApply != null) onApply.run();
  }

  public void setOnApply(Runnable r) {
    onApply = r;
  }

  public void increaseFontSize() {
    set("fontSize", getDouble("fontSize", 12) + 1);
  }

  public void decreaseFontSize() {
    set("fontSize", Math.max(6, getDouble("fontSize", 12) - 1));
  }

  public JSONObject toJSON() {
    return new JSONObject(values);
  }

  /** Takes the stored values over the current ones. */
  public void fromJSON(JSONObject json) {
    for (String key : json.keySet()) values.put(key, json.get(key));
  }
}
