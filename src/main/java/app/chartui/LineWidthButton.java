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
    add("1", 1.0, graph);
    add("1.5", 1.5, graph);
    add("2", 2.0, graph);
    add("3", 3.0, graph);
    add("4", 4.0, graph);
  }

  private void add(String text, Object value, ObjectProperty graph) {
    MenuItem mi = new MenuItem(text);
    mi.setOnAction(e -> GraphCommands.<LineInfo>changeAttribute((ChartPanel) graph.get(), "line", l -> new LineInfo(l.getColor(), ((Double) value).floatValue(), l.getDash(), true)));
    getItems().add(mi);
  }
}
