/*
 * Reuses the save-as name prompt, but applies the entered name through rename instead of saveAs.
 */
package dialogs;

import com.melsanex.platform.ui.draw.graph.ChartPanel;

/** Asks for a new name of the current analysis. */
public class RenameAnalysisDialog extends SaveAsDialog {
  public RenameAnalysisDialog(ChartPanel chart) {
    super(chart);
  }

  @Override
  protected void apply(String name) {
    chart.getChartInstance().rename(name);
  }
}
