/*
 * Reuses the bar import path, but with three-field tick rows. Each tick becomes a flat bar, so the
 * parent's merging gives first price as open, last price as close, the extremes as high and low,
 * and summed sizes as volume. After import, the ticks are also appended to a workspace file named
 * for the instrument.
 */
package dataio;

import chart.ChartInstance;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.Workspace;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Imports ticks from a CSV file (time, price, size) and builds the chart's bars from them. */
public class ImportTickDataDialog extends ImportDataDialog {
  public ImportTickDataDialog(ChartInstance chart) {
    super(chart);
  }

  @Override
  protected Action getAction() {
    return Action.IMPORT_TICK_DATA;
  }

  /** The workspace file of the ticks imported for the instrument (time, price, size), that profiles can be built from. */
  public static String ticksName(MWInstrument instrument) {
    return "ticks-" + instrument.getSymbol();
  }

  @Override
  protected void imported(List<double[]> rows) {
    String name = ticksName(chart.getGraph().getDataManager().getInstrument());
    // Starts from the ticks already stored, so repeated imports accumulate, including duplicates.
    JSONArray a = Workspace.read(name).optJSONArray("ticks", new JSONArray());
    // Stored as [time, price, size], with the time back as a whole number of milliseconds.
    for (double[] r : rows) a.put(new JSONArray().put((long) r[0]).put(r[1]).put(r[2]));
    Workspace.write(name, new JSONObject().put("ticks", a));
  }

  // a tick is a bar of one price
  @Override
  protected double[] values(String[] f) {
    if (f.length != 3) throw new IllegalArgumentException();
    double p = Double.parseDouble(f[1].trim());
    // Size must be an integer, or the row fails; equal prices always pass the high/low check.
    return new double[] {p, p, p, p, Long.parseLong(f[2].trim())};
  }
}
