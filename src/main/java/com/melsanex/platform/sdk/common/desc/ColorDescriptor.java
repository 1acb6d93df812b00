/*
 * Describes a colour setting: a JavaFX colour picker seeded from the stored ColorInfo, wrapped
 * with an on/off box when optional, and read back from a JSON object.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.SettingsBase;

import java.awt.Color;

import javafx.scene.Node;
import javafx.scene.control.ColorPicker;

import org.json.JSONObject;

public class ColorDescriptor extends SettingDescriptor {
  public ColorDescriptor(String key, String name, ColorInfo defaultValue) {
    this(key, name, defaultValue, false);
  }

  public ColorDescriptor(String key, String name, ColorInfo defaultValue, boolean optional) {
    super(key, name, defaultValue);
    this.optional = optional;
  }

  @Override
  public Node createControl(SettingsBase obj, boolean canEdit) {
    ColorPicker picker = new ColorPicker(fx(((ColorInfo) obj.get(getKey())).getValue()));
    // Each pick stores a new ColorInfo that carries the current enabled state, so changing the
    // colour never switches the setting on or off.
    picker.setOnAction(e -> obj.set(getKey(), new ColorInfo(UIUtil.toAwtColor(picker.getValue()), on(obj))));
    return optional(obj, picker);
  }

  @Override
  public Object fromJson(Object json) {
    // The color field is an ARGB int with alpha included, and a missing enabled field counts as
    // true.
    return json instanceof JSONObject j ? new ColorInfo(new Color(j.getInt("color"), true), j.optBoolean("enabled", true)) : json;
  }
}
