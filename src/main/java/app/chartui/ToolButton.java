package app.chartui;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.databean.ToolGroup;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.MenuButton;

public class ToolButton extends MenuButton {
  public ToolButton(ObjectProperty tool, ObjectProperty graph) {
    super(Action.TB_CHOOSE_TOOL.getText());
  }

  public ToolButton(ObjectProperty tool, ObjectProperty graph, ToolGroup group) {
    super(group.getText());
  }
}
