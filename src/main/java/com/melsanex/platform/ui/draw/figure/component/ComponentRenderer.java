package com.melsanex.platform.ui.draw.figure.component;

import com.melsanex.platform.ui.draw.graph.GraphContext;

import items.GraphItem;
import render.ItemRenderer;

/** A drawing on the chart: an item of the graph that the edit actions work on. */
public abstract class ComponentRenderer extends GraphItem implements ItemRenderer {
  protected ComponentRenderer(GraphContext context) {
    super(context);
  }

  /** Whether an alert can be made from the drawing. */
  public boolean supportsAlerts() {
    return false;
  }
}
