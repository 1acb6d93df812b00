/*
 * Saves the chart's data series as a CSV file with a header row. Times are written in the chart's
 * zone, in a layout that ImportDataDialog.importFile parses back. show() asks for a file and calls
 * exportTo(), which builds the whole text in memory before writing.
 */
package dataio;

import bars.ChartBar;
import chart.ChartInstance;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.sdk.common.DataSeries;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Instant;
import java.time.format.DateTimeFormatter;

import javafx.scene.control.Alert;
import javafx.stage.FileChooser;

/** Writes the chart's bars to a CSV file in the form that Import data reads. */
public class ExportDataDialog {
  private final ChartInstance chart;

  public ExportDataDialog(ChartInstance chart) {
    this.chart = chart;
  }

  public void show() {
    // Nothing to export without a chart or a data series, so no dialog is opened.
    if (chart == null || chart.getGraph().getViewModel().getDataSeries() == null) return;
    FileChooser fc = new FileChooser();
    fc.setTitle(Action.EXPORT_DATA.getText());
    fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("CSV", "*.csv"));
    fc.setInitialFileName(chart.getInstrument().getSymbol() + ".csv");
    // A null file means the user cancelled.
    File file = fc.showSaveDialog(chart.getGraph().getNode().getScene().getWindow());
    if (file == null) return;
    try {
      exportTo(file);
    } catch (IOException e) {
      new Alert(Alert.AlertType.ERROR, file + ": " + e.getMessage()).showAndWait();
    }
  }

  // times in the chart's time zone
  public void exportTo(File file) throws IOException {
    DataSeries series = chart.getGraph().getViewModel().getDataSeries();
    // Uses local date-time text with a space, which parseTime turns back into an instant in the
    // same zone.
    DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(chart.getGraph().getViewModel().getTimeZone().toZoneId());
    // The header does not start with a digit, so import skips it as the first line.
    StringBuilder sb = new StringBuilder("time,open,high,low,close,volume\n");
    for (ChartBar b : series.getBars())
      sb.append(fmt.format(Instant.ofEpochMilli(b.getStartTime()))).append(',').append(b.getOpen()).append(',').append(b.getHigh())
          .append(',').append(b.getLow()).append(',').append(b.getClose()).append(',').append(b.getVolume()).append('\n');
    // Written in one call, which creates the file or overwrites an existing one.
    Files.writeString(file.toPath(), sb);
  }
}
