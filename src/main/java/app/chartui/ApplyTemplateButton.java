package app.chartui;

import com.melsanex.platform.common.Enums.Action;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.MenuButton;

public class ApplyTemplateButton extends MenuButton {
  public ApplyTemplateButton(ObjectProperty graph) {
    super(Action.APPLY_TEMPLATE.getText());
  }
}
