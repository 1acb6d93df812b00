/*
 * Lists only the components of the visible general stencil group whose id contains "regression".
 */
package app.chartui;

import com.melsanex.platform.common.Enums.Action;

import javafx.beans.property.ObjectProperty;

public class RegressionToolButton extends ToolButton {
  public RegressionToolButton(ObjectProperty tool, ObjectProperty graph) {
    super(tool, Action.TB_CHOOSE_REGRESSION_TOOL.getText(), ids("STENCIL_GENERAL", "regression"));
  }
}
