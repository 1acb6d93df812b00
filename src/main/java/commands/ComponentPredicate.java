/*
 * A test applied to one drawing on a given chart panel.
 */
package commands;

import com.melsanex.platform.ui.draw.graph.ChartPanel;

import render.ItemRenderer;

public interface ComponentPredicate {
  boolean test(ChartPanel graph, ItemRenderer item);
}
