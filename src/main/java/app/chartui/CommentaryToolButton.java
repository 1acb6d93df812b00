/*
 * A ToolButton for the commentary tool, made from ids("STENCIL_COMMENTARY", "").
 */
package app.chartui;

import com.melsanex.platform.common.Enums.Action;

import javafx.beans.property.ObjectProperty;

public class CommentaryToolButton extends ToolButton {
  public CommentaryToolButton(ObjectProperty tool, ObjectProperty graph) {
    super(tool, Action.TB_CHOOSE_COMMENTARY_TOOL.getText(), ids("STENCIL_COMMENTARY", ""));
  }
}
