package dataio;

import chart.ChartInstance;

public class ImportDataDialog {
  public ImportDataDialog(ChartInstance chart) {
  }

  public void show() {
  }
}
