package app.chartui;

import com.melsanex.platform.common.Enums.Action;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.Button;

public class FontButton extends Button {
  public FontButton(ObjectProperty graph) {
    super(Action.CHANGE_FONT.getText());
  }
}
