package app.chartui;

import com.melsanex.platform.common.Enums.Action;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.Button;

public class FillColorButton extends Button {
  public FillColorButton(ObjectProperty graph) {
    super(Action.SET_FILL_COLOR.getText());
  }
}
