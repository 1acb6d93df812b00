package app.chartui;

import com.melsanex.platform.common.Enums.Action;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.MenuButton;

public class HarmonicToolButton extends MenuButton {
  public HarmonicToolButton(ObjectProperty tool, ObjectProperty graph) {
    super(Action.TB_CHOOSE_HARMONIC_TOOL.getText());
  }
}
