/*
 * A menu button of fixed font sizes. Each item changes the font attribute of the current graph
 * through GraphCommands.
 */
package app.chartui;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.sdk.common.desc.FontValue;
import com.melsanex.platform.ui.draw.graph.ChartPanel;

import commands.GraphCommands;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

public class FontButton extends MenuButton {
  public FontButton(ObjectProperty graph) {
    super(Action.CHANGE_FONT.getText());
    add("9", 9, graph);
    add("10", 10, graph);
    add("12", 12, graph);
    add("14", 14, graph);
    add("18", 18, graph);
    add("24", 24, graph);
  }

  private void add(String text, float value, ObjectProperty graph) {
    MenuItem mi = new MenuItem(text);
    // Derives the chosen point size from each font while keeping its colour and enabled state. The
    // graph is read from the property when the item fires, so the button follows whichever graph
    // the property holds then.
    mi.setOnAction(e -> GraphCommands.<FontValue>changeAttribute((ChartPanel) graph.get(), "font", f -> new FontValue(f.getFont().deriveFont(value), f.getColor(), f.isEnabled())));
    getItems().add(mi);
  }
}
