/*
 * A ToolButton for the Fibonacci tool, made from ids("STENCIL_FIBONACCI", "").
 */
package app.chartui;

import com.melsanex.platform.common.Enums.Action;

import javafx.beans.property.ObjectProperty;

public class FibToolButton extends ToolButton {
  public FibToolButton(ObjectProperty tool, ObjectProperty graph) {
    super(tool, Action.TB_CHOOSE_FIB_TOOL.getText(), ids("STENCIL_FIBONACCI", ""));
  }
}
