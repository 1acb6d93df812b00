/*
 * Describes a font setting, edited as a size spinner and a colour picker side by side; each change
 * rebuilds the FontValue from the stored one, and the JSON that FontValue writes is read back
 * here.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.sdk.common.SettingsBase;

import java.awt.Color;
import java.awt.Font;

import javafx.scene.Node;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Spinner;
import javafx.scene.layout.HBox;

import org.json.JSONObject;

/** A font: its size and colour. */
public class FontDescriptor extends SettingDescriptor {
  public FontDescriptor(String key, String name, FontValue defaultValue, boolean showColor, boolean showBackground, String sample, boolean optional) {
    super(key, name, defaultValue);
    this.optional = optional;
  }

  @Override
  public Node createControl(SettingsBase obj, boolean canEdit) {
    FontValue v = obj.get(getKey());
    // Sizes run from 6 to 72, and the starting value is the font's integer point size.
    Spinner<Integer> size = new Spinner<>(6, 72, v.getFont().getSize());
    size.setPrefWidth(70);
    // A null colour is shown as black.
    ColorPicker picker = new ColorPicker(fx(v.getColor() == null ? Color.BLACK : v.getColor()));
    Runnable set = () -> {
      // Reads the stored value afresh so the font's name and style are kept; after any change the
      // colour is the picker's, so a null colour becomes black.
      FontValue f = obj.get(getKey());
      obj.set(getKey(), new FontValue(f.getFont().deriveFont((float) size.getValue()), UIUtil.toAwtColor(picker.getValue()), on(obj)));
    };
    size.valueProperty().addListener(o -> set.run());
    picker.setOnAction(e -> set.run());
    return optional(obj, new HBox(6, size, picker));
  }

  @Override
  public Object fromJson(Object json) {
    if (!(json instanceof JSONObject j)) return json;
    // The font is built at size 1 and then derived to the stored float size, so fractional sizes
    // are kept; a missing color key gives a null colour, which matches the colour FontValue leaves
    // out.
    return new FontValue(new Font(j.getString("name"), Font.PLAIN, 1).deriveFont(j.getFloat("size")), j.has("color") ? new Color(j.getInt("color"), true) : null, j.optBoolean("enabled", true));
  }
}
