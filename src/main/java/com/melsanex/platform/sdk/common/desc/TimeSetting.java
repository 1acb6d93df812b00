/*
 * Describes a time-of-day setting that is typed as text and stored as a TimeValue; its JSON form
 * is TimeValue's millisecond count.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.SettingsBase;

import javafx.scene.Node;
import javafx.scene.control.TextField;

/** A time of day, typed as hours:minutes. */
public class TimeSetting extends SettingDescriptor {
  public TimeSetting(String key, String name, TimeValue defaultValue) {
    super(key, name, defaultValue);
  }

  @Override
  public Node createControl(SettingsBase obj, boolean canEdit) {
    TextField field = new TextField(String.valueOf((Object) obj.get(getKey())));
    field.setPrefColumnCount(5);
    field.textProperty().addListener((o, old, s) -> {
      // Partial text such as 9: or 9:3 is ignored until it matches; 9:30 is stored as TimeValue(9,
      // 30).
      if (s.matches("\\d{1,2}:\\d\\d")) obj.set(getKey(), new TimeValue(Integer.parseInt(s.split(":")[0]), Integer.parseInt(s.split(":")[1])));
    });
    return field;
  }

  @Override
  public Object fromJson(Object json) {
    // Milliseconds become whole minutes: 34200000 / 60000 = 570, and TimeValue(0, 570) shows as
    // 9:30.
    return json instanceof Number n ? new TimeValue(0, n.intValue() / 60000) : json;
  }
}
