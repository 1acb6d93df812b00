package app.chartui;

import com.melsanex.platform.common.Enums.Action;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.MenuButton;

public class WaveMarkerToolButton extends MenuButton {
  public WaveMarkerToolButton(ObjectProperty tool, ObjectProperty graph) {
    super(Action.TB_CHOOSE_EW_MARKER_TOOL.getText());
  }
}
