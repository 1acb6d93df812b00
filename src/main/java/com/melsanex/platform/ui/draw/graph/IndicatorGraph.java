/*
 * Draws a dashed horizontal line across the price graph at the current track value of one
 * indicator. The item adds itself to the graph when built and removes itself on destroy.
 */
package com.melsanex.platform.ui.draw.graph;

import items.GraphItem;

import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.common.Strokes;
import com.melsanex.platform.sdk.common.IndicatorInfo;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/** The level line of one price indicator (its track on the price scale) across the graph. */
public class IndicatorGraph extends GraphItem {
  private final PriceGraph graph;
  private final IndicatorInfo info;

  public IndicatorGraph(PriceGraph graph, IndicatorInfo info) {
    super(graph);
    this.graph = graph;
    this.info = info;
    graph.addItems(this);
  }

  @Override
  public void draw(FXGraphics2D g) {
    // The track is found by the indicator's id; with no track, or a NaN value, nothing is drawn.
    TrackData track = graph.getPriceScale().getTracks().get(info.getId());
    if (track == null || Double.isNaN(track.getValue())) return;
    Rectangle2D b = graph.getGraphBounds();
    double y = graph.yFor(track.getValue());
    // A level outside the graph's bounds is not drawn, rather than clipped.
    if (y < b.getMinY() || y > b.getMaxY()) return;
    Color c = info.getLineColor();
    g.setColor(c != null ? c : graph.getViewModel().getChartTheme().LINE);
    g.setStroke(Strokes.DASH_LINE);
    g.drawLine(b.getMinX(), y, b.getMaxX(), y);
  }

  @Override
  public void destroy() {
    // When the graph's removeItems calls back into this method, the second removeItems finds the
    // item gone and returns at once, so the recursion stops before super.destroy.
    graph.removeItems(this);
    super.destroy();
  }
}
