package dataio;

import chart.ChartInstance;

public class ImportTickDataDialog {
  public ImportTickDataDialog(ChartInstance chart) {
  }

  public void show() {
  }
}
