/*
 * Reads a CSV file of rows, each a time followed by prices and volume. Rows are merged into bars
 * of the chart's current bar size and handed to the data manager. importFile() parses every row
 * before importing anything, so one bad row aborts the whole file. Subclasses change the row
 * layout through values() and react to the parsed rows through imported().
 */
package dataio;

import bars.ChartBar;
import chart.ChartInstance;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Resources;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.ui.draw.graph.ChartDataManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javafx.scene.control.Alert;
import javafx.stage.FileChooser;

/** Imports bars from a CSV file (time, open, high, low, close, volume) into the chart's instrument at its bar size. */
public class ImportDataDialog {
  protected final ChartInstance chart;

  public ImportDataDialog(ChartInstance chart) {
    this.chart = chart;
  }

  protected Action getAction() {
    return Action.IMPORT_DATA;
  }

  public void show() {
    if (chart == null || chart.getInstrument() == null) return;
    FileChooser fc = new FileChooser();
    fc.setTitle(getAction().getText());
    fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("CSV", "*.csv", "*.txt"));
    File file = fc.showOpenDialog(chart.getGraph().getNode().getScene().getWindow());
    if (file == null) return;
    String error = importFile(file);
    if (error != null) new Alert(Alert.AlertType.ERROR, error).showAndWait();
  }

  /**
   * Reads the file's rows into bars of the chart's bar size and shows them; null when done, else
   * the message that names the first bad row (then nothing is imported).
   */
  public String importFile(File file) {
    ChartDataManager dm = chart.getGraph().getDataManager();
    BarSize size = dm.getBarSize();
    // Keyed by bar start time, so the bars come out sorted even if the rows are not.
    TreeMap<Long, ChartBar> bars = new TreeMap<>();
    List<double[]> rows = new ArrayList<>();
    List<String> lines;
    try {
      // Reads the whole file as UTF-8 text.
      lines = Files.readAllLines(file.toPath());
    } catch (IOException e) {
      return file + ": " + e.getMessage();
    }
    for (int i = 0; i < lines.size(); i++) {
      String line = lines.get(i).trim();
      // a first line that does not start with a digit is the header
      if (line.isEmpty() || i == 0 && !Character.isDigit(line.charAt(0))) continue;
      try {
        String[] f = line.split(",");
        double[] v = values(f);
        long time = parseTime(f[0].trim());
        // Each row is kept as time, close and volume for the imported() hook.
        rows.add(new double[] {time, v[3], v[4]});
        // Rounds down to the start of the bar. With one-minute bars (60000 ms), a time of 125000
        // gives floorDiv 2, so start 120000.
        long start = Math.floorDiv(time, size.getSizeMillis()) * size.getSizeMillis();
        ChartBar b = bars.get(start);
        // the rows of one bar: the first open, the last close, the range and the volume of all
        bars.put(start, b == null ? new ChartBar(size, start, (float) v[0], (float) v[1], (float) v[2], (float) v[3], (long) v[4])
            : new ChartBar(size, start, b.getOpen(), Math.max(b.getHigh(), (float) v[1]), Math.min(b.getLow(), (float) v[2]), (float) v[3], b.getVolume() + (long) v[4]));
      } catch (RuntimeException e) {
        return Resources.getString("MSG_BAD_ROW", i + 1, line);
      }
    }
    // The hook runs only after the bars have been imported successfully.
    dm.importBars(new ArrayList<>(bars.values()));
    imported(rows);
    return null;
  }

  // the rows read (time, close, volume), once imported
  protected void imported(List<double[]> rows) {}

  // open, high, low, close and volume of a row
  protected double[] values(String[] f) {
    // A bar row needs exactly six fields: time and five values. Extra or missing commas fail the
    // row.
    if (f.length != 6) throw new IllegalArgumentException();
    double[] v = new double[5];
    for (int i = 0; i < 5; i++) v[i] = Double.parseDouble(f[i + 1].trim());
    // A high below the low is rejected; other price orderings are not checked.
    if (v[1] < v[2]) throw new IllegalArgumentException();
    return v;
  }

  // milliseconds since 1970, or a date and time in the chart's time zone
  private long parseTime(String s) {
    // Text without a dash is read as epoch milliseconds. Otherwise the space is swapped for 'T' so
    // the ISO local date-time parser accepts the text.
    if (!s.contains("-")) return Long.parseLong(s);
    return LocalDateTime.parse(s.replace(' ', 'T')).atZone(chart.getGraph().getViewModel().getTimeZone().toZoneId()).toInstant().toEpochMilli();
  }
}
