package app.chartui;

import com.melsanex.platform.common.Enums.Action;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.Button;

public class LineColorButton extends Button {
  public LineColorButton(ObjectProperty graph) {
    super(Action.SET_LINE_COLOR.getText());
  }
}
