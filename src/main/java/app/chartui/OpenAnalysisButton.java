/*
 * Builds the menu afresh each time it opens from the analysis names of the ChartInstance behind
 * the current ChartPanel, so names stored since the last opening appear.
 */
package app.chartui;

import chart.ChartInstance;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.ui.draw.graph.ChartPanel;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

/** Lists the chart's stored analyses; choosing one opens it. */
public class OpenAnalysisButton extends MenuButton {
  public OpenAnalysisButton(ObjectProperty graph) {
    super(Action.OPEN_ANALYSIS.getText());
    // The items are cleared first. When graph holds no ChartPanel the method returns early, so the
    // menu opens empty.
    setOnShowing(e -> {
      getItems().clear();
      if (!(graph.get() instanceof ChartPanel panel)) return;
      ChartInstance chart = panel.getChartInstance();
      for (String name : chart.getAnalysisNames()) {
        MenuItem mi = new MenuItem(name);
        // Each item captures its own name and passes it to chart.open.
        mi.setOnAction(a -> chart.open(name));
        getItems().add(mi);
      }
    });
  }
}
