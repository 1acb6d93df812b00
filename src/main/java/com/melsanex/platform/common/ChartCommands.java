/*
 * Static actions behind the chart menus: save, add or cancel price alerts, and widen or narrow the
 * bars by one pixel within MIN_SPACING and MAX_SPACING. After an alert change, the chart's data
 * manager shows the alerts again right away.
 */
package com.melsanex.platform.common;

import bars.ChartBar;
import com.melsanex.platform.ui.draw.graph.ChartPanel;
import trading.Alerts;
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

  /** A price alert at the price, or at the last price when it is 0. */
  public static void createAlert(PriceGraph graph, double price)
  {
    ChartViewModel vm = graph.getViewModel();
    ChartBar bar = graph.getTimeAxis().getLastBar();
    // Nothing happens without an instrument or a last bar, since the alert call needs the last
    // close.
    if (vm.getInstrument() == null || bar == null) return;
    Alerts.create(vm.getInstrument(), price == 0 ? bar.getClose() : price, bar.getClose());
    vm.getChartPanel().getDataManager().showAlerts();
  }

  public static void cancelAlerts(ChartPanel chart)
  {
    // A missing chart or instrument does nothing.
    if (chart == null || chart.getViewModel().getInstrument() == null) return;
    Alerts.cancel(chart.getViewModel().getInstrument());
    chart.getDataManager().showAlerts();
  }

  /** Narrows the bars by a pixel. */
  public static void reduceWidth(ChartViewModel vm)
  {
    // Example: spacing 1 stays 1 and spacing 5 becomes 4; expandWidth stops in the same way at 60.
    vm.setSpacing(Math.max(MIN_SPACING, vm.getSpacing() - 1));
  }

  public static void expandWidth(ChartViewModel vm)
  {
    vm.setSpacing(Math.min(MAX_SPACING, vm.getSpacing() + 1));
  }
}
