package dataio;

import chart.ChartInstance;

import com.melsanex.platform.common.Enums.Action;

/** Imports ticks from a CSV file (time, price, size) and builds the chart's bars from them. */
public class ImportTickDataDialog extends ImportDataDialog {
  public ImportTickDataDialog(ChartInstance chart) {
    super(chart);
  }

  @Override
  protected Action getAction() {
    return Action.IMPORT_TICK_DATA;
  }

  // a tick is a bar of one price
  @Override
  protected double[] values(String[] f) {
    if (f.length != 3) throw new IllegalArgumentException();
    double p = Double.parseDouble(f[1].trim());
    return new double[] {p, p, p, p, Long.parseLong(f[2].trim())};
  }
}
