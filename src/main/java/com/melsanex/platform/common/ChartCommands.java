package com.melsanex.platform.common;

import com.melsanex.platform.ui.draw.graph.ChartPanel;
import com.melsanex.platform.ui.draw.graph.ChartViewModel;
import com.melsanex.platform.ui.draw.graph.PriceGraph;

/** Chart commands of the menus. */
public class ChartCommands
{
  // Zoom by the keys keeps the spacing in the range that the mouse wheel uses
  private static final double MIN_SPACING = 1, MAX_SPACING = 60;

  /** Saves the chart's analysis. */
  public static void save(ChartPanel chart)
  {
    if (chart != null) chart.getChartInstance().save();
  }

  /** Alerts come with the alert lines of the drawings; until then there is no alert to create. */
  public static void createAlert(PriceGraph graph, double price)
  {
  }

  public static void cancelAlerts(ChartPanel chart)
  {
  }

  /** Narrows the bars by a pixel. */
  public static void reduceWidth(ChartViewModel vm)
  {
    vm.setSpacing(Math.max(MIN_SPACING, vm.getSpacing() - 1));
  }

  public static void expandWidth(ChartViewModel vm)
  {
    vm.setSpacing(Math.min(MAX_SPACING, vm.getSpacing() + 1));
  }
}
