/*
 * Sets the colour of the current chart's "line" attribute from the picker: each pick calls
 * GraphCommands.changeAttribute on the ChartPanel held by graph. The new LineInfo takes the picked
 * colour, converted to an AWT colour, and keeps the old width and dash.
 */
package app.chartui;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.sdk.common.LineInfo;
import com.melsanex.platform.ui.draw.graph.ChartPanel;

import commands.GraphCommands;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Tooltip;

public class LineColorButton extends ColorPicker {
  public LineColorButton(ObjectProperty graph) {
    setTooltip(new Tooltip(Action.SET_LINE_COLOR.getText()));
    setOnAction(e -> GraphCommands.<LineInfo>changeAttribute((ChartPanel) graph.get(), "line", l -> new LineInfo(UIUtil.toAwtColor(getValue()), l.getWidth(), l.getDash(), true)));
  }
}
