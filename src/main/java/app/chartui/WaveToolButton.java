/*
 * Lists every component of the visible Elliott wave stencil group; the empty filter passed to ids
 * matches any id.
 */
package app.chartui;

import com.melsanex.platform.common.Enums.Action;

import javafx.beans.property.ObjectProperty;

public class WaveToolButton extends ToolButton {
  public WaveToolButton(ObjectProperty tool, ObjectProperty graph) {
    super(tool, Action.TB_CHOOSE_EW_TOOL.getText(), ids("STENCIL_ELLIOTT_WAVE", ""));
  }
}
