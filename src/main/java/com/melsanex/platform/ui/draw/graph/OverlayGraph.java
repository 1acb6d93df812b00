package com.melsanex.platform.ui.draw.graph;

import canvas.Overlay;
import items.GraphItem;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * The pane of one overlay of the canvas, stacked under the instrument label of the price graph;
 * location is its top left corner. An overlay has nothing to show yet, so the pane is empty.
 */
public class OverlayGraph extends GraphItem {
  Point2D location = new Point2D.Double();

  public OverlayGraph(GraphContext context, Overlay overlay, PriceGraph graph) {
    super(context);
  }

  @Override
  public void computeLayout() {
    setBounds(new Rectangle2D.Double(location.getX(), location.getY(), 0, 0));
  }
}
