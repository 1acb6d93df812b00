/*
 * Holds a drawing's attribute values, inherited from SettingsBase, together with the descriptor
 * that says how each is read from JSON. The drawing registers a callback through setOnApply, and
 * apply runs it after edits. fromJSON merges stored values over the current ones.
 */
package model;

import com.melsanex.platform.sdk.common.SettingsBase;
import com.melsanex.platform.sdk.common.desc.FontValue;
import com.melsanex.platform.sdk.common.desc.SettingDescriptor;
import com.melsanex.platform.sdk.common.desc.SettingsDescriptor;

import org.json.JSONObject;

/** The stored attributes of a drawing, of the types that its component's descriptors define. */
public class ComponentSettings extends SettingsBase {
  private final SettingsDescriptor descriptor;
  private Runnable onApply;

  public ComponentSettings(SettingsDescriptor descriptor) {
    this.descriptor = descriptor;
  }

  public SettingsDescriptor getDescriptor() { return descriptor; }

  /** Hands the changed attributes to the drawing. */
  public void apply() {
    if (onApply != null) onApply.run();
  }

  public void setOnApply(Runnable r) {
    onApply = r;
  }

  public void increaseFontSize() {
    setFontSize(1);
  }

  public void decreaseFontSize() {
    setFontSize(-1);
  }

  private void setFontSize(int d) {
    FontValue f = get("font");
    // Changes the size by one point but never below 6; with no font value it does nothing. For
    // example, 6.5 minus 1 gives 6, not 5.5.
    if (f != null) set("font", new FontValue(f.getFont().deriveFont(Math.max(6f, f.getFont().getSize2D() + d)), f.getColor(), f.isEnabled()));
  }

  public JSONObject toJSON() {
    return new JSONObject(values);
  }

  /** Takes the stored values over the current ones, each read by its descriptor. */
  public void fromJSON(JSONObject json) {
    for (String key : json.keySet()) {
      SettingDescriptor d = descriptor.get(key);
      // Keys without a descriptor keep the raw JSON value; keys missing from the JSON keep their
      // current values.
      values.put(key, d == null ? json.get(key) : d.fromJson(json.get(key)));
    }
  }
}
