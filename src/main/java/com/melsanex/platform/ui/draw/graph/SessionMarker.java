/*
 * Draws a dashed line across the graph's full height at each visible bar whose calendar day, in
 * the view model's time zone, differs from the bar before it. It draws nothing unless the first
 * bar's size is intraday. The day comes from a Calendar reused for every bar, and the line is
 * drawn at the left edge of that bar's slot, which TimeAxis.xFor gives.
 */
package com.melsanex.platform.ui.draw.graph;

import bars.ChartBar;
import items.GraphItem;

import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.common.Strokes;

import java.util.Calendar;
import java.util.List;

/** Dashed vertical lines at the first bar of each trading day (in the chart's time zone) of intraday charts. */
public class SessionMarker extends GraphItem {
  private final PriceGraph graph;

  public SessionMarker(PriceGraph graph) {
    super(graph);
    this.graph = graph;
  }

  @Override
  public void draw(FXGraphics2D g) {
    TimeAxis axis = graph.getTimeAxis();
    List<ChartBar> bars = axis.getBars();
    // Nothing is drawn without bars or when the first bar's size is not intraday.
    if (bars.isEmpty() || !bars.get(0).getBarSize().isIntraday()) return;
    // first starts at 1 so that bar first - 1 exists to compare with. last stays inside the list
    // even when the view runs past the newest bar.
    int first = Math.max(axis.getFirstIndex(), 1), last = Math.min(axis.getLastIndex(), bars.size() - 1);
    Calendar cal = Calendar.getInstance(graph.getViewModel().getTimeZone());
    g.setColor(graph.getViewModel().getChartTheme().LINE);
    g.setStroke(Strokes.DASH_LINE);
    double top = graph.getGraphBounds().getMinY(), bottom = graph.getGraphBounds().getMaxY();
    // Taking the starting day from the bar left of the view lets the first visible bar get a line
    // too when it opens a new day.
    cal.setTimeInMillis(bars.get(first - 1).getStartTime());
    int day = cal.get(Calendar.DAY_OF_YEAR);
    for (int i = first; i <= last; i++) {
      long t = bars.get(i).getStartTime();
      cal.setTimeInMillis(t);
      // Example: a bar at 23:45 followed by one at 00:00 changes the day of year, so the 00:00 bar
      // gets the line.
      if (cal.get(Calendar.DAY_OF_YEAR) != day) {
        double x = axis.xFor(t);
        g.drawLine(x, top, x, bottom);
      }
      day = cal.get(Calendar.DAY_OF_YEAR);
    }
  }
}
