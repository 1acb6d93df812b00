package app.chartui;

import com.melsanex.platform.common.Enums.Action;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.MenuButton;

public class CommentaryToolButton extends MenuButton {
  public CommentaryToolButton(ObjectProperty tool, ObjectProperty graph) {
    super(Action.TB_CHOOSE_COMMENTARY_TOOL.getText());
  }
}
