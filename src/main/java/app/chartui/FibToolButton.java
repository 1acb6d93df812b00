package app.chartui;

import com.melsanex.platform.common.Enums.Action;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.MenuButton;

public class FibToolButton extends MenuButton {
  public FibToolButton(ObjectProperty tool, ObjectProperty graph) {
    super(Action.TB_CHOOSE_FIB_TOOL.getText());
  }
}
