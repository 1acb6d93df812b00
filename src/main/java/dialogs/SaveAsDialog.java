/*
 * Prompts for a name, prefilled with the current analysis's name, and passes the trimmed result to
 * apply(). Subclasses override apply() to do something else with it.
 */
package dialogs;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.ui.draw.graph.ChartPanel;

import javafx.scene.control.TextInputDialog;

/** Asks for a name and stores the chart's drawings under it. */
public class SaveAsDialog {
  protected final ChartPanel chart;

  public SaveAsDialog(ChartPanel chart) {
    this.chart = chart;
  }

  public void show() {
    TextInputDialog dlg = new TextInputDialog(chart.getChartInstance().getCurrent().getName());
    dlg.setHeaderText(Action.SAVE_AS.getText());
    // Cancel, or a name of only spaces, calls nothing.
    dlg.showAndWait().map(String::trim).filter(s -> !s.isEmpty()).ifPresent(name -> apply(name));
  }

  protected void apply(String name) {
    chart.getChartInstance().saveAs(name);
  }
}
