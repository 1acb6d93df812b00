/*
 * Sets the colour of the current chart's "font" attribute from the picker: each pick calls
 * GraphCommands.changeAttribute on the ChartPanel held by graph. The new FontValue keeps the old
 * font and takes the picked colour, converted to an AWT colour.
 */
package app.chartui;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.sdk.common.desc.FontValue;
import com.melsanex.platform.ui.draw.graph.ChartPanel;

import commands.GraphCommands;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Tooltip;

public class TextColorButton extends ColorPicker {
  public TextColorButton(ObjectProperty graph) {
    setTooltip(new Tooltip(Action.SET_TEXT_COLOR.getText()));
    setOnAction(e -> GraphCommands.<FontValue>changeAttribute((ChartPanel) graph.get(), "font", f -> new FontValue(f.getFont(), UIUtil.toAwtColor(getValue()), true)));
  }
}
