/*
 * Builds a menu of fixed line widths. Choosing one replaces only the width of the current
 * ChartPanel's "line" attribute through GraphCommands.changeAttribute, and keeps the colour and
 * dash.
 */
package app.chartui;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.sdk.common.LineInfo;
import com.melsanex.platform.ui.draw.graph.ChartPanel;

import commands.GraphCommands;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

public class LineWidthButton extends MenuButton {
  public LineWidthButton(ObjectProperty graph) {
    super(Action.SET_LINE_WIDTH.getText());
    add("1", 1, graph);
    add("1.5", 1.5f, graph);
    add("2", 2, graph);
    add("3", 3, graph);
    add("4", 4, graph);
  }

  /**
   * The int literals passed from the constructor widen to float, so the items set 1, 1.5, 2, 3 and
   * 4. Each item captures its value, and the rest of the LineInfo comes from the attribute as it
   * stands when the item is chosen.
   */
  private void add(String text, float value, ObjectProperty graph) {
    MenuItem mi = new MenuItem(text);
    mi.setOnAction(e -> GraphCommands.<LineInfo>changeAttribute((ChartPanel) graph.get(), "line", l -> new LineInfo(l.getColor(), value, l.getDash(), true)));
    getItems().add(mi);
  }
}
