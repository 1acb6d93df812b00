/*
 * A test run against a whole chart panel, from which a boolean state is derived.
 */
package commands;

import com.melsanex.platform.ui.draw.graph.ChartPanel;

public interface GraphPredicate {
  boolean test(ChartPanel graph);
}
