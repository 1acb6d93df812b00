/*
 * Builds a menu of three dash patterns. Choosing one replaces only the dash of the current
 * ChartPanel's "line" attribute through GraphCommands.changeAttribute, and keeps the colour and
 * width.
 */
package app.chartui;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.sdk.common.LineInfo;
import com.melsanex.platform.ui.draw.graph.ChartPanel;

import commands.GraphCommands;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

public class LineDashButton extends MenuButton {
  public LineDashButton(ObjectProperty graph) {
    super(Action.SET_LINE_DASH.getText());
    // Solid passes a null dash array, and the other two pass two-element patterns.
    add("Solid", null, graph);
    add("Dashed", new float[]{6, 3}, graph);
    add("Dotted", new float[]{2, 3}, graph);
  }

  /**
   * Each item captures its own dash array. The new LineInfo is built from the LineInfo the
   * attribute holds when the item is chosen, so earlier colour and width changes are kept.
   */
  private void add(String text, float[] dash, ObjectProperty graph) {
    MenuItem mi = new MenuItem(text);
    mi.setOnAction(e -> GraphCommands.<LineInfo>changeAttribute((ChartPanel) graph.get(), "line", l -> new LineInfo(l.getColor(), l.getWidth(), dash, true)));
    getItems().add(mi);
  }
}
