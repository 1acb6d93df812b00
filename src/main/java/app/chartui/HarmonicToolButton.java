/*
 * A ToolButton for the harmonic tools, made from ids("STENCIL_HARMONICS", "").
 */
package app.chartui;

import com.melsanex.platform.common.Enums.Action;

import javafx.beans.property.ObjectProperty;

public class HarmonicToolButton extends ToolButton {
  public HarmonicToolButton(ObjectProperty tool, ObjectProperty graph) {
    super(tool, Action.TB_CHOOSE_HARMONIC_TOOL.getText(), ids("STENCIL_HARMONICS", ""));
  }
}
