package app.chartui;

import com.melsanex.platform.common.Enums.Action;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.MenuButton;

public class RegressionToolButton extends MenuButton {
  public RegressionToolButton(ObjectProperty tool, ObjectProperty graph) {
    super(Action.TB_CHOOSE_REGRESSION_TOOL.getText());
  }
}
