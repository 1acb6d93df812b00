package app.chartui;

import com.melsanex.platform.common.Enums.Action;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.MenuButton;

public class MarkerToolButton extends MenuButton {
  public MarkerToolButton(ObjectProperty tool, ObjectProperty graph) {
    super(Action.TB_CHOOSE_MARKER_TOOL.getText());
  }
}
