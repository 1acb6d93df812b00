package dialogs;

import chart.ChartInstance;

public class ManageAnalysesDialog {
  public ManageAnalysesDialog(ChartInstance chart) {
  }

  public void show() {
  }
}
