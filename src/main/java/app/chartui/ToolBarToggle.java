package app.chartui;

import com.melsanex.platform.common.Enums.Action;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.ToggleButton;

public class ToolBarToggle extends ToggleButton {
  public ToolBarToggle(ObjectProperty graph) {
    super(Action.STUDY_CHOOSER.getText());
  }
}
