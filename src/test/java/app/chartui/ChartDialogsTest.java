/*
 * Tests that drive the chart's dialogs and output through a real chart window: settings with OK
 * and Cancel, go to date, CSV import, export and rejection, printing, and the object viewer.
 * openChart signs in a fresh user, shows a ChartContainer in a stage, waits for data, clears it
 * and waits for the reloaded series; closeWindows hides every window after each test. The helpers
 * fire menu actions, wait for a window of a type, look up controls by id and press buttons by
 * text. Each helper does its FX work through onFx.
 */
package app.chartui;

import static com.melsanex.platform.TestSupport.onFx;
import static com.melsanex.platform.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import bars.ChartBar;
import chart.ChartInstance;
import commands.GraphCommands;
import dataio.ExportDataDialog;
import dataio.ImportDataDialog;
import dataio.ImportTickDataDialog;
import dialogs.ObjectViewer;
import items.GraphItem;
import model.ComponentSettings;
import render.ItemRenderer;

import com.melsanex.platform.TestSupport;
import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Enums.BarType;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.MWOrder.OrderType;
import com.melsanex.platform.sdk.common.DataSeries;
import com.melsanex.platform.service.DataService;
import com.melsanex.platform.ui.draw.graph.ChartPanel;
import com.melsanex.platform.ui.draw.settings.ChartSettings;
import com.melsanex.platform.ui.draw.settings.SettingsDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The chart's dialogs and output, on the chart of a signed-in user's main window. */
class ChartDialogsTest
{
  private DataService session;
  private ChartContainer container;
  private ChartPanel graph;

  @BeforeEach
  void openChart() throws Exception
  {
    // A fresh user name on each run keeps tests from sharing a session.
    session = TestSupport.signIn("charts" + System.nanoTime());
    container = onFx(() -> {
      ChartContainer c = new ChartContainer();
      Stage s = new Stage();
      s.setScene(new Scene(c, 1000, 600));
      s.show();
      return c;
    });
    graph = container.getActiveChart().getGraph();
    waitFor(() -> graph.getViewModel().getDataSeries() != null);
    GraphCommands.clearData(graph);
    // The tests run only once the series has reloaded after clearData; the times imported in
    // importExportAndClear lie before its first bar, so the imported bars become the first ones.
    waitFor(() -> graph.getViewModel().getDataSeries() != null && graph.getViewModel().getDataSeries().getBars().getFirst().getStartTime() > 1796000000000L);
  }

  @AfterEach
  void closeWindows() throws Exception
  {
    // The list is copied because hiding a window removes it from Window.getWindows() while the
    // loop runs.
    onFx(() -> { List.copyOf(Window.getWindows()).forEach(Window::hide); container.destroy(); return null; });
  }

  private void fire(Action a) throws Exception
  {
    // Firing inside runLater lets onFx return at once, before the action runs on a later FX pulse;
    // the tests then poll with window for any window it opens.
    onFx(() -> { javafx.application.Platform.runLater(() -> container.getActionManager().getAction(a).createMenuItem(container).fire()); return null; });
  }

  private static <T extends Window> T window(Class<T> type) throws Exception
  {
    waitFor(() -> Window.getWindows().stream().anyMatch(type::isInstance));
    // Returns the first open window of the type, after waiting until one appears.
    return onFx(() -> type.cast(Window.getWindows().stream().filter(type::isInstance).findFirst().get()));
  }

  @SuppressWarnings("unchecked")
  private static <T> T find(Window w, String id)
  {
    // The cast is unchecked, so a control of another type fails with ClassCastException where the
    // caller uses it.
    return (T) w.getScene().lookup("#" + id);
  }

  private static void press(Window w, String text) throws Exception
  {
    // Matches the button's text exactly; with no such button, get throws NoSuchElementException.
    onFx(() -> { w.getScene().getRoot().lookupAll(".button").stream().map(Button.class::cast).filter(b -> b.getText().equals(text)).findFirst().get().fire(); return null; });
  }

  @Test
  void settingsFollowOnOkAndStayOnCancel() throws Exception
  {
    ChartSettings s = graph.getViewModel().getSettings();
    fire(Action.CHART_SETTINGS);
    SettingsDialog d = window(SettingsDialog.class);
    onFx(() -> {
      ((ComboBox<BarType>) find(d, "LBL_BAR_TYPE")).setValue(BarType.OHLC);
      ((CheckBox) find(d, "LBL_SHOW_GRID")).setSelected(false);
      ((TextField) find(d, "LBL_TOP_MARGIN")).setText("60");
      ((CheckBox) find(d, "LBL_SHOW_SYMBOL_LABEL")).setSelected(true);
      return null;
    });
    press(d, "Cancel");
    // After Cancel the defaults still hold: candlestick bars, grid shown, a top margin of 10.
    assertEquals(BarType.CANDLESTICK, s.getBarType());
    assertTrue(s.isShowGrid());
    assertEquals(10, graph.getPriceGraph().getPriceScale().getTopMargin());

    fire(Action.CHART_SETTINGS);
    SettingsDialog d2 = window(SettingsDialog.class);
    onFx(() -> {
      ((ComboBox<BarType>) find(d2, "LBL_BAR_TYPE")).setValue(BarType.OHLC);
      ((CheckBox) find(d2, "LBL_SHOW_GRID")).setSelected(false);
      ((TextField) find(d2, "LBL_TOP_MARGIN")).setText("60");
      ((TextField) find(d2, "LBL_LABEL_OPACITY")).setText("x");
      ((CheckBox) find(d2, "LBL_SHOW_SYMBOL_LABEL")).setSelected(true);
      return null;
    });
    press(d2, "OK");
    assertEquals(BarType.OHLC, graph.getViewModel().getBarType());
    assertFalse(s.isShowGrid());
    assertTrue(s.isShowSymbolLabel());
    assertEquals(0.2, s.getLabelOpacity());
    assertEquals(60, graph.getPriceGraph().getPriceScale().getTopMargin());

    fire(Action.BAR_SETTINGS);
    SettingsDialog d3 = window(SettingsDialog.class);
    // BAR_SETTINGS opens the same dialog on the bar settings tab.
    assertEquals("TAB_BAR_SETTINGS", onFx(() -> ((TabPane) d3.getScene().lookup(".tab-pane")).getSelectionModel().getSelectedItem().getId()));
    onFx(() -> { d3.close(); return null; });
  }

  @Test
  void goToDate() throws Exception
  {
    double before = onFx(graph.getTimeAxis()::getFirst);
    fire(Action.GOTO_DATE);
    GotoDateDialog d = window(GotoDateDialog.class);
    press(d, "OK");
    // With no date chosen, OK leaves the dialog open.
    assertTrue(onFx(d::isShowing), "no date: the dialog stays open");
    onFx(() -> { ((DatePicker) d.getScene().lookup(".date-picker")).setValue(LocalDate.of(2026, 12, 10)); return null; });
    press(d, "OK");
    waitFor(() -> graph.getTimeAxis().getFirst() != before);
    // the rule: the bar at or after the time; before the data the first, after it the last
    DataSeries series = graph.getViewModel().getDataSeries();
    long first = series.getStartTime(0);
    // A second dialog is shown directly so that getIndex can be read without moving the chart.
    GotoDateDialog g = onFx(() -> { GotoDateDialog x = new GotoDateDialog(); x.show(); return x; });
    DatePicker date = onFx(() -> (DatePicker) g.getScene().lookup(".date-picker"));
    // The time field is taken to be the last text field in the dialog.
    TextField time = onFx(() -> (TextField) g.getScene().getRoot().lookupAll(".text-field").stream().reduce((a, c) -> c).get());
    int[] at = new int[3];
    // A day before the first bar maps to index 0, 20 minutes after the first bar's start maps to
    // the next bar at 1, and a day after the last bar maps to the last index.
    long[] times = {first - 86_400_000L, first + 20 * 60_000L, series.getStartTime(series.size() - 1) + 86_400_000L};
    for (int i = 0; i < 3; i++)
    {
      var t = java.time.Instant.ofEpochMilli(times[i]).atZone(ZoneId.systemDefault()).toLocalDateTime();
      at[i] = onFx(() -> { date.setValue(t.toLocalDate()); time.setText(t.toLocalTime().toString()); return g.getIndex(series); });
    }
    assertArrayEquals(new int[] {0, 1, series.size() - 1}, at);
    onFx(() -> { g.close(); return null; });
  }

  @Test
  void importExportAndClear() throws Exception
  {
    ChartInstance chart = container.getActiveChart();
    // t0 is rounded down to a multiple of 900,000 ms, 15 minutes, so the imported rows start on a
    // bar boundary.
    long t0 = 1796000000000L - 1796000000000L % 900_000L;
    File bars = File.createTempFile("bars", ".csv"), ticks = File.createTempFile("ticks", ".csv"), out = File.createTempFile("out", ".csv");
    // The two rows, a minute apart, merge into one bar: open 10 from the first row, high 13, low
    // 9, close 12 from the last row, and volume 100 + 50 = 150.
    Files.writeString(bars.toPath(), "time,open,high,low,close,volume\n" + t0 + ",10,12,9,11,100\n" + (t0 + 60_000) + ",11,13,10,12,50\n");
    // importFile returns null on success and a message on failure, as checked at the end of this
    // test.
    assertNull(onFx(() -> new ImportDataDialog(chart).importFile(bars)));
    waitFor(() -> graph.getViewModel().getDataSeries() != null && graph.getViewModel().getDataSeries().getStartTime(0) == t0);
    ChartBar b = graph.getViewModel().getDataSeries().getBars().getFirst();
    assertEquals(List.of(10f, 13f, 9f, 12f, 150L), List.of(b.getOpen(), b.getHigh(), b.getLow(), b.getClose(), b.getVolume()));

    // Three headerless ticks of time, price and size, 100,000 ms apart, fall in one 15-minute bar:
    // open 20, high 22, low 19, close 19, volume 5 + 7 + 1 = 13.
    Files.writeString(ticks.toPath(), (t0 - 900_000) + ",20,5\n" + (t0 - 800_000) + ",22,7\n" + (t0 - 700_000) + ",19,1\n");
    assertNull(onFx(() -> new ImportTickDataDialog(chart).importFile(ticks)));
    waitFor(() -> graph.getViewModel().getDataSeries() != null && graph.getViewModel().getDataSeries().getStartTime(0) == t0 - 900_000);
    b = graph.getViewModel().getDataSeries().getBars().getFirst();
    assertEquals(List.of(20f, 22f, 19f, 19f, 13L), List.of(b.getOpen(), b.getHigh(), b.getLow(), b.getClose(), b.getVolume()));

    // an export imports again as the same bars
    onFx(() -> { new ExportDataDialog(chart).exportTo(out); return null; });
    String exported = Files.readString(out.toPath());
    // The data is cleared so that the re-import has to bring the bars back on its own.
    GraphCommands.clearData(graph);
    waitFor(() -> graph.getViewModel().getDataSeries() != null && graph.getViewModel().getDataSeries().getStartTime(0) > t0);
    assertNull(onFx(() -> new ImportDataDialog(chart).importFile(out)));
    waitFor(() -> graph.getViewModel().getDataSeries() != null && graph.getViewModel().getDataSeries().getStartTime(0) == t0 - 900_000);
    onFx(() -> { new ExportDataDialog(chart).exportTo(out); return null; });
    assertEquals(exported, Files.readString(out.toPath()));

    // a bad row imports nothing
    int size = graph.getViewModel().getDataSeries().size();
    // Row 2 has "x" as its low; the valid first row must not be imported either, as the unchanged
    // size shows.
    Files.writeString(bars.toPath(), (t0 - 9_000_000) + ",1,2,1,2,5\n" + (t0 - 8_000_000) + ",1,2,x,2,5\n");
    assertEquals("Row 2 is not valid, nothing was imported: " + (t0 - 8_000_000) + ",1,2,x,2,5", onFx(() -> new ImportDataDialog(chart).importFile(bars)));
    assertEquals(size, graph.getViewModel().getDataSeries().size());
  }

  @Test
  void printWithoutPrinterSaysSo() throws Exception
  {
    fire(Action.PRINT);
    waitFor(() -> Window.getWindows().stream().anyMatch(w -> w.getScene() != null && w.getScene().getRoot() instanceof DialogPane));
    DialogPane pane = onFx(() -> (DialogPane) Window.getWindows().stream().filter(w -> w.getScene().getRoot() instanceof DialogPane).findFirst().get().getScene().getRoot());
    assertEquals("No printer is set up on this machine.", pane.getContentText());
    onFx(() -> { ((Button) pane.lookupButton(ButtonType.OK)).fire(); return null; });
  }

  /** A drawing as the drawings issue makes them: an item renderer on the price graph. */
  static class Line extends GraphItem implements ItemRenderer
  {
    /**
     * On the price graph, the object viewer lists this item under its drawings.
     */
    Line(ChartPanel g) { super(g.getPriceGraph()); }
    public boolean canFlip() { return false; }
    public void flip() {}
    public boolean canFlipVertical() { return false; }
    public void flipVertical() {}
    public ComponentSettings getSettings() { return new ComponentSettings(null); }
    public Owner getOwner() { return null; }
  }

  @Test
  void objectViewerListsDrawingsAndMarkers() throws Exception
  {
    // A market order for 3 on the first account gives an execution, whose marker the viewer must
    // then list.
    session.sendOrder(new MWOrder(session.getAccounts().get(0), container.getActiveChart().getInstrument(), true, 3, OrderType.MKT, Double.NaN, Double.NaN));
    onFx(() -> { graph.getPriceGraph().addItems(new Line(graph)); return null; });
    waitFor(() -> group(ObjectViewer.objects(graph), "LBL_MARKERS").stream().anyMatch(t -> t.getValue().getClass().getSimpleName().equals("ExecutionMarker")));
    TreeItem<Object> root = onFx(() -> ObjectViewer.objects(graph));
    assertEquals(7, group(root, "LBL_PANELS").size());
    Object line = group(root, "LBL_DRAWINGS").getFirst().getValue();
    assertInstanceOf(Line.class, line);
    // The properties text shows the item's selection state.
    assertTrue(ObjectViewer.properties(line).contains("Selected: false"));
    fire(Action.SHOW_OBJECT_VIEWER);
    waitFor(() -> Window.getWindows().stream().anyMatch(w -> w instanceof Stage s && "Object Viewer".equals(s.getTitle())));
  }

  private static List<TreeItem<Object>> group(TreeItem<Object> root, String key)
  {
    // Returns the children of the root's group labelled key; with no such group, get throws.
    return root.getChildren().stream().filter(t -> key.equals(t.getValue())).findFirst().get().getChildren();
  }
}
