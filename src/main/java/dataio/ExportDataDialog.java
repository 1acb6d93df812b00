package dataio;

import chart.ChartInstance;

public class ExportDataDialog {
  public ExportDataDialog(ChartInstance chart) {
  }

  public void show() {
  }
}
