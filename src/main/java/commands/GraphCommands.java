/*
 * Runs user commands on a chart panel's drawings, and saves or prints the chart. Edits go through
 * applyToAll, which applies a change, marks each item dirty and redraws it, then tells the chart
 * once that its drawings changed. Removal and duplication likewise call drawingsChanged once,
 * after the whole batch. A drawing is any item of any graph on the panel that is also an
 * ItemRenderer. Most commands return at once when the panel is null.
 */
package commands;

import bars.ChartBar;
import items.GraphItem;
import render.ItemRenderer;
import trading.Alerts;
import com.melsanex.platform.ui.draw.figure.component.general.CommentComponent;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Resources;
import com.melsanex.platform.ui.draw.figure.component.ComponentRenderer;
import com.melsanex.platform.ui.draw.graph.ChartPanel;
import com.melsanex.platform.ui.draw.graph.GraphContext;
import com.melsanex.platform.ui.draw.graph.TimeAxis;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import javax.imageio.ImageIO;

import javafx.embed.swing.SwingFXUtils;
import javafx.print.PrinterJob;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.stage.FileChooser;
import javafx.stage.Window;

/** The chart's edit and output commands. */
public class GraphCommands {
  public static void applyToAll(List<ItemRenderer> items, Consumer<ItemRenderer> command) {
    // Only the first item is checked: if it is a component on a locked chart, the whole batch is
    // skipped. An empty list does nothing.
    if (!items.isEmpty() && items.get(0) instanceof ComponentRenderer r && r.isChartLocked()) return;
    for (ItemRenderer item : items) {
      command.accept(item);
      if (item instanceof GraphItem gi) {
        gi.setDirty(true);
        gi.redraw();
      }
    }
    // drawingsChanged is called once, on the chart of the first item.
    if (!items.isEmpty() && items.get(0) instanceof ComponentRenderer r) r.getChart().drawingsChanged();
  }

  /** Sets the attribute on the selected drawings that have it. */
  public static void setAttribute(ChartPanel graph, String attr, Object value) {
    changeAttribute(graph, attr, old -> value);
  }

  /** Changes the attribute of the selected drawings that have it. */
  public static <T> void changeAttribute(ChartPanel graph, String attr, UnaryOperator<T> change) {
    if (graph == null) return;
    List<ItemRenderer> items = new ArrayList<>();
    for (ItemRenderer r : graph.getSelectedRenderers())
      if (r.getSettings().get(attr) != null) items.add(r);
    // change receives the old value: changeAttribute(graph, "width", (Integer w) -> w + 1) turns a
    // width of 2 into 3 on each matching drawing. The settings' apply follows each set, before
    // applyToAll marks the item dirty and redraws it.
    applyToAll(items, r -> { r.getSettings().set(attr, change.apply(r.getSettings().get(attr))); r.getSettings().apply(); });
  }

  // ---- selection: the chart's drawings are its items that are renderers
  private static List<GraphItem> drawings(ChartPanel graph) {
    List<GraphItem> list = new ArrayList<>();
    for (GraphContext gc : graph.getGraphs())
      for (Object item : gc.getItems())
        if (item instanceof ItemRenderer) list.add((GraphItem) item);
    return list;
  }

  public static void selectAll(ChartPanel graph) {
    if (graph == null) return;
    // Adds to the current selection without clearing it first.
    for (GraphItem item : drawings(graph)) graph.select(item);
  }

  public static void selectAllCommentary(ChartPanel graph) {
    selectAllOfType(graph, CommentComponent.class);
  }

  public static void selectAllOfType(ChartPanel graph, Class type) {
    if (graph == null) return;
    graph.clearSelection();
    for (GraphItem item : drawings(graph))
      if (item instanceof ComponentRenderer r && type.isInstance(r.getData())) graph.select(item);
  }

  public static void deleteSelected(ChartPanel graph) {
    if (graph == null) return;
    // The selected renderers are copied into a new list before remove clears the selection.
    remove(graph, new ArrayList<GraphItem>((List) graph.getSelectedRenderers()));
  }

  public static void deleteAll(ChartPanel graph) {
    if (graph == null) return;
    remove(graph, drawings(graph));
  }

  private static void remove(ChartPanel graph, List<GraphItem> items) {
    graph.clearSelection();
    for (GraphContext gc : graph.getGraphs())
      for (GraphItem item : items) gc.removeItems(item);
    // Items are destroyed only after they have left all graphs.
    for (GraphItem item : items) item.destroy();
    graph.drawingsChanged();
  }

  /** A copy of a drawing is made from its component, which the drawings bring. */
  public static void duplicate(List<ItemRenderer> items) {
    if (items.isEmpty()) return;
    // Every item must be a ComponentRenderer; the panel is taken from the first one.
    ChartPanel graph = ((ComponentRenderer) items.get(0)).getChart();
    graph.clearSelection();
    for (ItemRenderer item : items) {
      // Each copy is rebuilt from the original's JSON, on the price graph.
      ComponentRenderer copy = ComponentRenderer.create(graph.getPriceGraph(), ((ComponentRenderer) item).toJSON());
      // The copy is moved to its bounds origin plus 10 on each axis, so (100, 50) becomes (110,
      // 60) and the copy does not cover the original exactly.
      copy.moveTo(new java.awt.geom.Point2D.Double(copy.getBounds().getX() + 10, copy.getBounds().getY() + 10));
      graph.addDrawing(copy);
      // The copies replace the old selection.
      graph.select(copy);
    }
    graph.drawingsChanged();
  }

  public static boolean canChangeFont(ChartPanel graph) {
    if (graph == null) return false;
    for (ItemRenderer r : graph.getSelectedRenderers())
      if (r.getSettings() != null && r.getSettings().get("font") != null) return true;
    return false;
  }

  /** An alert on the drawing's line: it triggers when the last price crosses the line's price at the time. */
  public static void createAlert(ComponentRenderer item) {
    ChartPanel graph = item.getChart();
    ChartBar bar = graph.getTimeAxis().getLastBar();
    // With no instrument or no last bar, no alert is made.
    if (graph.getViewModel().getInstrument() == null || bar == null) return;
    // The alert gets the drawing's stored points together with the last bar's start time and
    // close.
    Alerts.create(graph.getViewModel().getInstrument(), item.toJSON().getJSONArray("points"), bar.getStartTime(), bar.getClose());
    graph.getDataManager().showAlerts();
  }

  /** Writes the chart's drawings as JSON to a chosen file. */
  public static void exportAnalysis(ChartPanel graph) {
    if (graph == null) return;
    FileChooser fc = new FileChooser();
    fc.setTitle(Action.EXPORT_ANALYSIS.getText());
    fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("JSON", "*.json"));
    File file = fc.showSaveDialog(graph.getNode().getScene().getWindow());
    // Writes with an indent of 2; cancelling the dialog writes nothing.
    if (file != null) CommonUtil.writeFile(file, graph.getChartInstance().analysisJSON().toString(2));
  }

  public static void clearData(ChartPanel graph) {
    // Imported data is cleared only when the panel has an instrument.
    if (graph != null && graph.getDataManager().getInstrument() != null) graph.getDataManager().clearImported();
  }

  // ---- volume: shown by a volume item on the price graph
  public static boolean isVolumeVisible(ChartPanel graph) {
    // The panel must not be null here; toggleVolume checks this before calling.
    for (Object item : graph.getPriceGraph().getItems())
      if (item instanceof VolumeItem) return true;
    return false;
  }

  public static void toggleVolume(ChartPanel graph) {
    if (graph == null) return;
    // Toggles by presence: if any VolumeItem exists, all of them are removed; otherwise one is
    // added.
    if (isVolumeVisible(graph)) graph.getPriceGraph().removeItemsOfType(VolumeItem.class);
    else graph.getPriceGraph().addItems(new VolumeItem(graph.getPriceGraph()));
    graph.repaint();
  }

  /** The volume of the bars in view as columns over the bottom fifth of the graph. */
  private static class VolumeItem extends GraphItem {
    VolumeItem(GraphContext context) {
      super(context);
    }

    @Override
    public void draw(FXGraphics2D g) {
      TimeAxis ta = context.getTimeAxis();
      List<ChartBar> bars = ta.getBars();
      // The first index is clamped at 0, and the last index is used as given.
      int from = Math.max(ta.getFirstIndex(), 0), to = ta.getLastIndex();
      long max = 0;
      for (int i = from; i <= to; i++) max = Math.max(max, bars.get(i).getVolume());
      // Nothing is drawn when no bar in view has volume, which also keeps max from being zero in
      // the division below.
      if (max <= 0) return;
      Rectangle2D r = context.getBounds();
      double w = ta.getBarSpacing();
      g.setColor(new Color(110, 130, 170, 110));
      for (int i = from; i <= to; i++) {
        // Columns scale to the largest volume in view: a graph 500 high, a volume of 300 and a max
        // of 1200 give 500 / 5 * 300 / 1200 = 25.
        double h = r.getHeight() / 5 * bars.get(i).getVolume() / max;
        // Each column fills 70% of the bar spacing and starts 15% in, so it sits centred in its
        // slot.
        g.fill(new Rectangle2D.Double(ta.xFor(bars.get(i).getStartTime()) + w * 0.15, r.getMaxY() - h, w * 0.7, h));
      }
    }
  }

  // ---- output
  public static void saveAsImage(ChartPanel graph) {
    Node node = graph.getNode();
    FileChooser fc = new FileChooser();
    fc.setTitle(Action.SAVE_AS_IMAGE.getText());
    fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("PNG", "*.png"));
    File file = fc.showSaveDialog(node.getScene().getWindow());
    if (file == null) return;
    try {
      // Snapshots the node as shown, converts it to an AWT image and writes it as PNG; a write
      // failure is only logged.
      ImageIO.write(SwingFXUtils.fromFXImage(node.snapshot(null, null), null), "png", file);
    } catch (IOException e) {
      CommonUtil.LOG.warning("saveAsImage: " + e);
    }
  }

  public static void print(ChartPanel graph) {
    if (graph == null) return;
    Node node = graph.getNode();
    PrinterJob job = PrinterJob.createPrinterJob();
    // createPrinterJob returns null when no printer is available; that case shows an information
    // alert.
    if (job == null) {
      new Alert(Alert.AlertType.INFORMATION, Resources.getString("MSG_NO_PRINTER")).showAndWait();
      return;
    }
    // A node that is not in a scene has no window, so the dialog then has no owner.
    Window owner = node.getScene() == null ? null : node.getScene().getWindow();
    // The job ends only when the dialog is confirmed and the page prints; otherwise it is
    // cancelled.
    if (job.showPrintDialog(owner) && job.printPage(node)) job.endJob();
    else job.cancelJob();
  }
}
