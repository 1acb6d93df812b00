package app.chartui;

import com.melsanex.platform.common.Enums.Action;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.MenuButton;

public class OpenAnalysisButton extends MenuButton {
  public OpenAnalysisButton(ObjectProperty graph) {
    super(Action.OPEN_ANALYSIS.getText());
  }
}
