package app.chartui;

import com.melsanex.platform.common.Enums.Action;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.MenuButton;

public class LineDashButton extends MenuButton {
  public LineDashButton(ObjectProperty graph) {
    super(Action.SET_LINE_DASH.getText());
  }
}
