/*
 * Describes an enum setting that is edited with a combo box of the allowed constants and restored
 * from JSON by constant name.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.SettingsBase;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;

/** One of the constants of an enum (all of them, or the choices given). */
public class AlignDescriptor extends SettingDescriptor {
  private final Enum[] choices;

  public AlignDescriptor(String key, String name, Enum defaultValue) {
    // Offers every constant of the default's enum type.
    this(key, name, defaultValue, (Enum[]) defaultValue.getDeclaringClass().getEnumConstants());
  }

  public AlignDescriptor(String key, String name, Enum defaultValue, Enum[] choices) {
    super(key, name, defaultValue);
    this.choices = choices;
  }

  @Override
  public Node createControl(SettingsBase obj, boolean canEdit) {
    ComboBox<Enum> box = new ComboBox<>();
    box.getItems().addAll(choices);
    box.setValue(obj.get(getKey()));
    // Each pick writes the chosen constant straight back under this key.
    box.setOnAction(e -> obj.set(getKey(), box.getValue()));
    return box;
  }

  @Override
  public Object fromJson(Object json) {
    // A stored string becomes the constant of that name in the default's enum type, and a name no
    // constant has makes Enum.valueOf throw; any value that is not a string is returned as it is.
    return json instanceof String s ? Enum.valueOf(((Enum) getDefaultValue()).getDeclaringClass(), s) : json;
  }
}
