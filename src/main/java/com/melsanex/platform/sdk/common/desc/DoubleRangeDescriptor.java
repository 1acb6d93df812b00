/*
 * Describes a number setting edited with a spinner; each change is stored as a DoubleValue that
 * carries the current enabled state, and the JSON object that DoubleValue writes is read back
 * here.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.SettingsBase;

import javafx.scene.Node;
import javafx.scene.control.Spinner;

import org.json.JSONObject;

/** A number between min and max in steps of step. */
public class DoubleRangeDescriptor extends SettingDescriptor {
  private final double min, max, step;

  public DoubleRangeDescriptor(String key, String name, DoubleValue defaultValue, double min, double max, double step) {
    this(key, name, defaultValue, min, max, step, false);
  }

  public DoubleRangeDescriptor(String key, String name, DoubleValue defaultValue, double min, double max, double step, boolean optional) {
    super(key, name, defaultValue);
    this.min = min;
    this.max = max;
    this.step = step;
    this.optional = optional;
  }

  @Override
  public Node createControl(SettingsBase obj, boolean canEdit) {
    // min bounds the spinner and is also passed to getDouble as its second argument.
    Spinner<Double> spinner = new Spinner<>(min, max, obj.getDouble(getKey(), min), step);
    // Without canEdit the text can't be typed, but the arrow buttons still change the value.
    spinner.setEditable(canEdit);
    spinner.setPrefWidth(90);
    // an emptied field shows the setting's value again
    spinner.valueProperty().addListener(o -> {
      if (spinner.getValue() == null) spinner.getValueFactory().setValue(obj.getDouble(getKey(), min));
      else obj.set(getKey(), new DoubleValue(spinner.getValue(), on(obj)));
    });
    return optional(obj, spinner);
  }

  @Override
  public Object fromJson(Object json) {
    // Reads the object that DoubleValue.toJSONString writes; a missing enabled field counts as
    // true.
    return json instanceof JSONObject j ? new DoubleValue(j.getDouble("value"), j.optBoolean("enabled", true)) : json;
  }
}
