package app.chartui;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.ui.draw.graph.ChartPanel;

import commands.GraphCommands;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

public class LineDashButton extends MenuButton {
  public LineDashButton(ObjectProperty graph) {
    super(Action.SET_LINE_DASH.getText());
    add("Solid", 0, graph);
    add("Dashed", 1, graph);
    add("Dotted", 2, graph);
  }

  private void add(String text, Object value, ObjectProperty graph) {
    MenuItem mi = new MenuItem(text);
    mi.setOnAction(e -> GraphCommands.setAttribute((ChartPanel) graph.get(), "dash", value));
    getItems().add(mi);
  }
}
