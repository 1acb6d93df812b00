/*
 * Lists every component of the visible markers stencil group; the empty filter passed to ids
 * matches any id.
 */
package app.chartui;

import com.melsanex.platform.common.Enums.Action;

import javafx.beans.property.ObjectProperty;

public class MarkerToolButton extends ToolButton {
  public MarkerToolButton(ObjectProperty tool, ObjectProperty graph) {
    super(tool, Action.TB_CHOOSE_MARKER_TOOL.getText(), ids("STENCIL_MARKERS", ""));
  }
}
