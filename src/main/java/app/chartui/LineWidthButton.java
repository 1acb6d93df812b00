package app.chartui;

import com.melsanex.platform.common.Enums.Action;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.MenuButton;

public class LineWidthButton extends MenuButton {
  public LineWidthButton(ObjectProperty graph) {
    super(Action.SET_LINE_WIDTH.getText());
  }
}
