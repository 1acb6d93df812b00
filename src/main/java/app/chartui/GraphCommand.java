/*
 * A single-method command that is run on a ChartPanel.
 */
package app.chartui;

import com.melsanex.platform.ui.draw.graph.ChartPanel;

public interface GraphCommand {
  void exec(ChartPanel graph);
}
