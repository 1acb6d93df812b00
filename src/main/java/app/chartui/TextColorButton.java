package app.chartui;

import com.melsanex.platform.common.Enums.Action;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.Button;

public class TextColorButton extends Button {
  public TextColorButton(ObjectProperty graph) {
    super(Action.SET_TEXT_COLOR.getText());
  }
}
