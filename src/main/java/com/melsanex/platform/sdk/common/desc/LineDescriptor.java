/*
 * Describes a line setting, edited as a colour picker beside a width spinner; each change rebuilds
 * the LineInfo, and the stored form is parsed by LineInfo.fromJson with the default.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.sdk.common.LineInfo;
import com.melsanex.platform.sdk.common.SettingsBase;

import javafx.scene.Node;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Spinner;
import javafx.scene.layout.HBox;

/** A line: its colour and width. */
public class LineDescriptor extends SettingDescriptor {
  public LineDescriptor(String key, String name, LineInfo defaultValue, boolean optional) {
    super(key, name, defaultValue);
    this.optional = optional;
  }

  @Override
  public Node createControl(SettingsBase obj, boolean canEdit) {
    LineInfo line = obj.get(getKey());
    ColorPicker picker = new ColorPicker(fx(line.getColor()));
    // Widths run from 0.5 to 10 in steps of 0.5.
    Spinner<Double> width = new Spinner<>(0.5, 10, line.getWidth(), 0.5);
    width.setPrefWidth(70);
    // The dash is read from the stored value each time, so these controls change only the colour,
    // the width and the enabled state, and the dash pattern is kept.
    Runnable set = () -> obj.set(getKey(), new LineInfo(UIUtil.toAwtColor(picker.getValue()), width.getValue().floatValue(), ((LineInfo) obj.get(getKey())).getDash(), on(obj)));
    picker.setOnAction(e -> set.run());
    width.valueProperty().addListener(o -> set.run());
    return optional(obj, new HBox(6, picker, width));
  }

  @Override
  public Object fromJson(Object json) {
    return LineInfo.fromJson(json, (LineInfo) getDefaultValue());
  }
}
