/*
 * Builds one menu item per TimeSpan constant, in enum order. Choosing one sets that span on the
 * chart actions of the current ChartPanel, and the item does nothing while graph holds no panel.
 */
package app.chartui;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Enums.TimeSpan;
import com.melsanex.platform.common.Resources;
import com.melsanex.platform.ui.draw.graph.ChartPanel;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

/** Sets the time span the graph shows. */
public class TimeSpanButton extends MenuButton {
  public TimeSpanButton(ObjectProperty graph) {
    super(Action.TIME_SPAN.getText());
    for (TimeSpan ts : TimeSpan.values()) {
      // The label key is "LBL_TIME_SPAN_" plus the constant's name.
      MenuItem mi = new MenuItem(Resources.getString("LBL_TIME_SPAN_" + ts.name()));
      mi.setOnAction(e -> {
        ChartPanel cp = (ChartPanel) graph.get();
        if (cp == null) return;
        // through the chart's time span, cleared first as in IntervalButton; its change hands focus back to the chart
        ObjectProperty span = cp.getChartInstance().getChartActions().getTimeSpanProperty();
        span.set(null);
        span.set(ts);
      });
      getItems().add(mi);
    }
  }
}
