/*
 * Describes an on/off setting shown as a check box, which writes its Boolean state back under the
 * key on every click.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.SettingsBase;

import com.melsanex.common.Enums.Icon;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;

public class BooleanDescriptor extends SettingDescriptor {
  public BooleanDescriptor(String key, String name, boolean defaultValue) {
    super(key, name, defaultValue);
  }

  // icons are blank placeholders
  public BooleanDescriptor(String key, String name, boolean defaultValue, Icon icon) {
    // The icon is dropped, so this behaves exactly as the three-argument constructor.
    this(key, name, defaultValue);
  }

  @Override
  public Node createControl(SettingsBase obj, boolean canEdit) {
    CheckBox box = new CheckBox();
    box.setSelected(obj.getBoolean(getKey()));
    box.setOnAction(e -> obj.set(getKey(), box.isSelected()));
    return box;
  }
}
