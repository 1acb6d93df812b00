/*
 * Gives drawings a base that is also a chart GraphPanel, built from a chart panel and an id.
 */
package com.melsanex.platform.ui.draw.figure.component;

import com.melsanex.platform.ui.draw.graph.ChartPanel;
import com.melsanex.platform.ui.draw.graph.GraphPanel;

/** A drawing on a chart that is also a panel that can be selected; the drawings issue fills it in. */
public abstract class ComponentInstance extends GraphPanel {
  protected ComponentInstance(ChartPanel chartPanel, String id) {
    super(chartPanel, id);
  }
}
