/*
 * A colour picker that, on each chosen colour, sets the fillColor attribute through GraphCommands.
 * The graph is read from the property at that moment, and the JavaFX colour is converted to an AWT
 * colour first.
 */
package app.chartui;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.ui.draw.graph.ChartPanel;

import commands.GraphCommands;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Tooltip;

public class FillColorButton extends ColorPicker {
  public FillColorButton(ObjectProperty graph) {
    setTooltip(new Tooltip(Action.SET_FILL_COLOR.getText()));
    setOnAction(e -> GraphCommands.setAttribute((ChartPanel) graph.get(), "fillColor", new ColorInfo(UIUtil.toAwtColor(getValue()))));
  }
}
