/*
 * Base of all setting descriptors: it holds the key, label and default, builds a JavaFX editor
 * that writes into a SettingsBase, and turns the stored JSON form back into a value. Subclasses
 * override createControl and fromJson, wrap their control with optional, and use on to carry the
 * enabled flag into each new value they store.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.BaseInfo;
import com.melsanex.platform.sdk.common.SettingsBase;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

/** One setting: its key, label, default value, control and stored form. */
public class SettingDescriptor {
  private final String key, name;
  private final Object defaultValue;
  /**
   * Set by subclass constructors; when true, the stored value must be a BaseInfo, because optional
   * casts it to one.
   */
  protected boolean optional;

  public SettingDescriptor(String key, String name, Object defaultValue) {
    this.key = key;
    this.name = name;
    this.defaultValue = defaultValue;
  }

  public String getKey() { return key; }

  public String getName() { return name; }

  public Object getDefaultValue() { return defaultValue; }

  /** The control that edits the value in obj; here a text. */
  public Node createControl(SettingsBase obj, boolean canEdit) {
    // The cast makes String.valueOf take an Object, so a null value shows as the text null.
    TextField field = new TextField(String.valueOf((Object) obj.get(key)));
    field.setEditable(canEdit);
    // Every keystroke stores the raw string.
    field.textProperty().addListener((o, old, s) -> obj.set(key, s));
    return field;
  }

  /** The value of its stored form (a value not stored as JSON is kept). */
  public Object fromJson(Object json) {
    return json;
  }

  /** An optional value's control follows a box that turns it on and off. */
  protected Node optional(SettingsBase obj, Node control) {
    if (!optional) return control;
    CheckBox box = new CheckBox();
    box.setSelected(obj.getBoolean(key));
    // Stores, under the same key, the result of calling enabled with the box's state on the
    // current value.
    box.setOnAction(e -> obj.set(key, ((BaseInfo) obj.get(key)).enabled(box.isSelected())));
    // The binding keeps the control greyed out whenever the box is unchecked, including right
    // after creation.
    control.disableProperty().bind(box.selectedProperty().not());
    return new HBox(6, box, control);
  }

  protected boolean on(SettingsBase obj) {
    // A setting that is not optional always counts as on.
    return !optional || obj.getBoolean(key);
  }

  public static javafx.scene.paint.Color fx(java.awt.Color c) {
    // AWT alpha from 0 to 255 becomes JavaFX opacity from 0 to 1; for example, 128 gives about
    // 0.50.
    return javafx.scene.paint.Color.rgb(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha() / 255.0);
  }
}
