package app.chartui;

import com.melsanex.platform.common.Enums.Action;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.MenuButton;

public class StudyEditorButton extends MenuButton {
  public StudyEditorButton(ObjectProperty graph) {
    super(Action.STUDY_EDITOR.getText());
  }
}
