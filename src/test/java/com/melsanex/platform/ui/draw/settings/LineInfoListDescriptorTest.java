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
  void listOfLinesIsEditedAndRoundTrips() throws Exception {
    SettingsDescriptor sd = new SettingsDescriptor();
    LineInfoListDescriptor d = new LineInfoListDescriptor("lines", "LBL_LINES", new LineInfo(Color.RED, 2f, null, true));
    sd.addTab("TAB_SETTINGS").add("", d);
    ComponentSettings s = new ComponentSettings(sd);
    s.set("lines", d.getDefaultValue());
    // add a line with +, remove the first with its -
    TestSupport.onFx(() -> {
      LineListControl c = (LineListControl) d.createControl(s, true);
      ((Button) c.getChildren().getLast()).fire();
      ((Button) ((HBox) c.getChildren().getFirst()).getChildren().getLast()).fire();
      ((Button) c.getChildren().getLast()).fire();
      return null;
    });
    List<LineInfo> lines = s.get("lines");
    assertEquals(2, lines.size());
    s.set("lines", List.of(new LineInfo(Color.BLUE, 3f, new float[] {3f, 3f}, false), lines.get(0)));

    ComponentSettings back = new ComponentSettings(sd);
    back.fromJSON(new JSONObject(s.toJSON().toString()));
    List<LineInfo> read = back.get("lines");
    assertEquals(2, read.size());
    assertEquals(Color.BLUE, read.get(0).getColor());
    assertEquals(3f, read.get(0).getWidth());
    assertEquals(3f, read.get(0).getDash()[1]);
    assertEquals(false, read.get(0).isEnabled());
    assertEquals(Color.RED, read.get(1).getColor());
  }
}
