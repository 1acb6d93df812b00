package app.chartui;

import com.melsanex.platform.common.Enums.Action;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.MenuButton;

public class WaveToolButton extends MenuButton {
  public WaveToolButton(ObjectProperty tool, ObjectProperty graph) {
    super(Action.TB_CHOOSE_EW_TOOL.getText());
  }
}
