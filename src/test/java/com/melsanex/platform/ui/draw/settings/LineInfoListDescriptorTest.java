/*
 * Checks that the line-list control edits the settings it is given, and that a list of two lines
 * survives a JSON round trip into a second settings object built from the same descriptor.
 */
package com.melsanex.platform.ui.draw.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.melsanex.platform.TestSupport;
import com.melsanex.platform.sdk.common.LineInfo;
import com.melsanex.platform.sdk.common.desc.SettingsDescriptor;

import controls.LineListControl;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import model.ComponentSettings;

import java.awt.Color;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class LineInfoListDescriptorTest {
  @Test
  void listOfLines() throws Exception {
    SettingsDescriptor sd = new SettingsDescriptor();
    // The default line is red, width 2, with no dash array and enabled; it is the entry the final
    // check reads back at index 1.
    LineInfoListDescriptor d = new LineInfoListDescriptor("lines", "", new LineInfo(Color.RED, 2f, null, true));
    sd.addTab("").add("", d);
    ComponentSettings s = new ComponentSettings(sd), back = new ComponentSettings(sd);
    s.set("lines", d.getDefaultValue());
    TestSupport.onFx(() -> {
      // The control's last child is a button, and its first child is a row whose last child is a
      // button; firing both leaves exactly one line in the settings, as asserted next.
      LineListControl c = (LineListControl) d.createControl(s, true);
      ((Button) c.getChildren().getLast()).fire();
      ((Button) ((HBox) c.getChildren().getFirst()).getChildren().getLast()).fire();
      return null;
    });
    assertEquals(1, s.<List<LineInfo>>get("lines").size());
    // The blue dashed line goes first, and the remaining red entry goes second, so the order of
    // the list is checked as well as its contents.
    s.set("lines", List.of(new LineInfo(Color.BLUE, 3f, new float[] {3f, 3f}, false), s.<List<LineInfo>>get("lines").getFirst()));
    // Going through toString and a new JSONObject makes the second settings object read the
    // serialized text, not the live objects.
    back.fromJSON(new JSONObject(s.toJSON().toString()));
    List<LineInfo> read = back.get("lines");
    // Packing the values into one list checks them all in a single assertion; getDash()[1] shows
    // that the dash array came back.
    assertEquals(List.of(2, Color.BLUE, 3f, 3f, false, Color.RED), List.of(read.size(), read.get(0).getColor(), read.get(0).getWidth(), read.get(0).getDash()[1], read.get(0).isEnabled(), read.get(1).getColor()));
  }
}
