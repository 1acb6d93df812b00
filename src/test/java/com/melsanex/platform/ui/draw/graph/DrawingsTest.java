/*
 * Drives the chart window's drawing tools on the JavaFX thread and checks what results: drawings,
 * their points and settings, the selection, undo history, stored analyses, alerts, the settings
 * dialog and the component registry. One chart is opened for the whole class, and every test
 * starts from an empty drawing list. Helpers turn tool menu choices and scene coordinates into
 * synthetic mouse events fired at the graph node. Expected prices come from price(y), which maps a
 * scene y through the same price scale the chart uses. All helpers read the shared static fields,
 * so they need openChart to have run and, except in the registry test, must be called inside onFx.
 */
package com.melsanex.platform.ui.draw.graph;

import static com.melsanex.platform.TestSupport.onFx;
import static com.melsanex.platform.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import app.chartui.*;
import chart.ChartInstance;
import com.melsanex.platform.TestSupport;
import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.databean.ToolGroup;
import com.melsanex.platform.ui.draw.figure.component.ComponentRenderer;
import com.melsanex.platform.ui.draw.figure.component.general.*;
import com.melsanex.platform.ui.draw6.component.*;
import com.melsanex.platform.sdk.common.LineInfo;
import com.melsanex.platform.sdk.common.desc.FontValue;
import com.melsanex.platform.ui.draw.settings.GenericTemplate;
import com.melsanex.platform.ui.draw.settings.GenericTemplateRegistry;

import dialogs.ComponentSettingsDialog;
import items.GraphItem;
import trading.Alerts;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.Map;

import javafx.beans.property.SimpleObjectProperty;
import javafx.event.Event;
import javafx.scene.control.Menu;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drawings on the chart window as the start builds it: a ChartContainer holding a ChartInstance. */
class DrawingsTest {
  /**
   * Set once in openChart and shared by every test and helper.
   */
  static ChartContainer container;
  /**
   * Graph of the active chart; every synthetic event is fired at its node, and the tests read its
   * drawings and selection.
   */
  static ChartPanel graph;

  @BeforeAll
  static void openChart() throws Exception {
    // The user name gets System.nanoTime appended, so each run signs in under a name of its own.
    TestSupport.signIn("drawer" + System.nanoTime());
    container = TestSupport.showChartWindow();
    graph = container.getActiveChart().getGraph();
    // Clicks only map to a time and a price once the time axis has bars and the price scale is
    // ready; price() and every point check depend on both.
    waitFor(() -> graph.getTimeAxis().hasBars() && graph.getPriceGraph().getPriceScale().isReady());
  }

  @BeforeEach
  void clear() throws Exception {
    // Loading an empty JSON array removes the drawings left by the previous test, so list sizes
    // and indices such as get(4) count only this test's drawings.
    onFx(() -> { graph.loadDrawings("[]"); return null; });
  }

  static void click(double x, double y, boolean shift, int count) {
    // Builds a primary-button click with the given click count, where shift is the only modifier
    // that can be set; scene and screen coordinates are both x, y. The event is fired straight at
    // the graph node, so no real pointer or focused window is needed.
    Event.fireEvent(graph.getNode(), new MouseEvent(MouseEvent.MOUSE_CLICKED, x, y, x, y, MouseButton.PRIMARY, count,
        shift, false, false, false, true, false, false, true, false, false, null));
  }

  /** The price at y of the scene, where the clicks are. */
  static double price(double y) {
    // The scene y is turned into graph-local y and the price graph's top offset is removed before
    // the scale converts it, the same path the chart takes for a click. That is why the tests
    // compare against it with a 0.01 tolerance.
    return graph.getPriceGraph().getPriceScale().toPrice(graph.getNode().sceneToLocal(0, y).getY() - graph.getPriceGraph().getTopOffset());
  }

  static MenuItem action(Action a) {
    // Each call builds a fresh menu item from the action manager. Firing it runs the action, and
    // the tests read its disable state as whether the action is available right now.
    return container.getActionManager().getAction(a).createMenuItem(null);
  }

  /** Chooses the tool in the button's menu and clicks its points. */
  static ComponentRenderer draw(MenuButton button, String name, double... xy) {
    // Items nested one level deep in a Menu are flattened in, so tools kept in submenus are found
    // too. orElseThrow fails the test when no item carries that text; firing the item arms the
    // tool.
    button.getItems().stream().flatMap(mi -> mi instanceof Menu m ? m.getItems().stream() : java.util.stream.Stream.of(mi))
        .filter(mi -> mi.getText().equals(name)).findFirst().orElseThrow().fire();
    // xy is read as x, y pairs, one single click per pair: a line takes four numbers and the
    // harmonic pattern ten. An odd count would throw on xy[i + 1].
    for (int i = 0; i < xy.length; i += 2) click(xy[i], xy[i + 1], false, 1);
    // The new drawing is taken as the last one in the list, which relies on drawings being
    // appended in creation order.
    return graph.getDrawings().getLast();
  }

  static ComponentRenderer line() {
    // Runs from (200, 400) to (400, 200), so the first point is lower on screen and therefore has
    // the lower price; (300, 300) lies on the line.
    return draw(new ToolButton(container.getChartActions().getSelectedToolProperty(), null), "Line", 200, 400, 400, 200);
  }

  @Test
  void drawsEachKindFromItsToolButton() throws Exception {
    onFx(() -> {
      var tool = container.getChartActions().getSelectedToolProperty();
      assertInstanceOf(LineComponent.class, line().getData());
      assertInstanceOf(MarkerComponent.class, draw(new MarkerToolButton(tool, null), "Arrow up", 300, 300).getData());
      assertInstanceOf(CommentComponent.class, draw(new CommentaryToolButton(tool, null), "Comment", 100, 100).getData());
      assertInstanceOf(FibComponent.class, draw(new FibToolButton(tool, null), "Fib retrace", 500, 500, 700, 200).getData());
      assertInstanceOf(HarmonicComponent.class, draw(new HarmonicToolButton(tool, null), "Gartley", 100, 500, 150, 300, 200, 450, 250, 350, 300, 400).getData());
      ComponentRenderer reg = draw(new RegressionToolButton(tool, null), "Regression channel", 600, 300, 900, 300);
      assertTrue(reg.getSettings().getBoolean("channel"));
      // Six drawings in click order, which places the harmonic pattern at index 4 and the line at
      // index 0.
      assertEquals(6, graph.getDrawings().size());
      // Once the last drawing is complete, no tool remains selected.
      assertNull(container.getChartActions().getSelectedTool());
      // the harmonic pattern's five points, the line's two at the clicked places
      assertEquals(5, graph.getDrawings().get(4).getPoints().size());
      // The line's first point was clicked at y 400, so its price must match price(400).
      assertEquals(price(400), graph.getDrawings().get(0).getPoints().get(0)[1], 0.01);
      return null;
    });
  }

  @Test
  void selectMoveDuplicateDeleteUndoRedo() throws Exception {
    onFx(() -> {
      ComponentRenderer a = line();
      ComponentRenderer b = draw(new MarkerToolButton(container.getChartActions().getSelectedToolProperty(), null), "Arrow up", 600, 300);
      // (300, 300) lies on line a, so this click selects it; the shift click on the marker adds b
      // rather than replacing the selection.
      click(300, 300, false, 1);
      click(600, 300, true, 1);
      assertEquals(List.of(a, b), graph.getSelectedItems());
      // SELECT_ALL_MARKERS narrows the selection to the marker alone.
      action(Action.SELECT_ALL_MARKERS).fire();
      assertEquals(List.of(b), graph.getSelectedItems());
      action(Action.MOVE_BACK).fire();
      // MOVE_BACK puts b before a in drawing order, so from here on a sits at index 1.
      assertEquals(List.of(b, a), graph.getDrawings());
      action(Action.SELECT_ALL).fire();
      double price = a.getPoints().get(0)[1];
      action(Action.MOVE_SELECTED_UP).fire();
      // The first point moves from y 400 to y 396, four scene pixels up, which must give a higher
      // price.
      assertEquals(price(396), a.getPoints().get(0)[1], 0.01);
      assertTrue(a.getPoints().get(0)[1] > price);
      action(Action.DUPLICATE).fire();
      // Duplicating the two selected drawings makes four; the delete that follows removes two, the
      // selection left by the duplicate.
      assertEquals(4, graph.getDrawings().size());
      action(Action.DELETE).fire();
      assertEquals(2, graph.getDrawings().size());
      assertTrue(action(Action.DELETE).isDisable(), "nothing selected");
      // undo steps back through delete, duplicate and move; redo goes forward again
      action(Action.UNDO).fire();
      // The first undo restores the two deleted drawings. The next two undo the duplicate and the
      // move, so a at index 1 is back at its original price, compared to 1e-9.
      assertEquals(4, graph.getDrawings().size());
      action(Action.UNDO).fire();
      action(Action.UNDO).fire();
      assertEquals(price, graph.getDrawings().get(1).getPoints().get(0)[1], 1e-9);
      // Two redos reapply the move and the duplicate. The third reapplies the delete, after which
      // nothing is left to redo.
      action(Action.REDO).fire();
      action(Action.REDO).fire();
      assertEquals(4, graph.getDrawings().size());
      assertFalse(action(Action.UNDO).isDisable());
      action(Action.REDO).fire();
      assertTrue(action(Action.REDO).isDisable());
      return null;
    });
  }

  @Test
  void attributesChangeTheSelectedDrawings() throws Exception {
    onFx(() -> {
      ComponentRenderer c = draw(new CommentaryToolButton(container.getChartActions().getSelectedToolProperty(), null), "Comment", 100, 100);
      ComponentRenderer l = line();
      graph.clearSelection();
      // With nothing selected, the attribute actions are disabled.
      assertTrue(action(Action.BOLD).isDisable());
      graph.select(c);
      assertTrue(action(Action.EXTEND).isDisable(), "a comment has no extend");
      action(Action.BOLD).fire();
      action(Action.INCREASE_FONT).fire();
      assertTrue(c.getSettings().getBoolean("bold"));
      // One INCREASE_FONT gives the comment a font size of 13.
      assertEquals(13, c.getSettings().<FontValue>get("font").getFont().getSize());
      // the alignments are one choice
      action(Action.TXT_HCENTER).fire();
      action(Action.TXT_LEFT_JUSTIFY).fire();
      assertTrue(c.getSettings().getBoolean("textAlignLeft"));
      assertFalse(c.getSettings().getBoolean("textAlignHCenter"));
      graph.clearSelection();
      graph.select(l);
      // Each toolbar button gets the graph through a property. The colour applies only when an
      // ActionEvent is fired after setValue.
      LineColorButton color = new LineColorButton(new SimpleObjectProperty(graph));
      color.setValue(Color.RED);
      color.fireEvent(new javafx.event.ActionEvent());
      // The fifth width item gives width 4.0 and the second dash item gives the dash {6, 3}, as
      // asserted below.
      new LineWidthButton(new SimpleObjectProperty(graph)).getItems().get(4).fire();
      new LineDashButton(new SimpleObjectProperty(graph)).getItems().get(1).fire();
      action(Action.EXTEND).fire();
      LineInfo li = l.getSettings().get("line");
      assertEquals(java.awt.Color.RED, li.getColor());
      assertEquals(4.0, li.getWidth());
      assertArrayEquals(new float[]{6, 3}, li.getDash());
      assertTrue(l.getSettings().getBoolean("extended"));
      // EXTEND reached only the selected line; the comment had been deselected.
      assertFalse(c.getSettings().getBoolean("extended"));
      // a locked drawing stays where it is
      action(Action.LOCK_FIGURE).fire();
      double price = l.getPoints().get(0)[1];
      action(Action.MOVE_SELECTED_DOWN).fire();
      assertEquals(price, l.getPoints().get(0)[1]);
      // a chart that locks its drawings neither moves nor changes them
      graph.getViewModel().getProperty("lockComponents").setValue(true);
      graph.clearSelection();
      graph.select(c);
      price = c.getPoints().get(0)[1];
      action(Action.MOVE_SELECTED_DOWN).fire();
      action(Action.ITALIC).fire();
      graph.getViewModel().getProperty("lockComponents").setValue(false);
      assertEquals(price, c.getPoints().get(0)[1]);
      assertFalse(c.getSettings().getBoolean("italic"));
      return null;
    });
  }

  @Test
  void analysesAreStoredPerInstrument() throws Exception {
    onFx(() -> {
      ChartInstance chart = container.getActiveChart();
      line();
      assertFalse(action(Action.SAVE).isDisable());
      // Saving clears the unsaved state, and SAVE becomes disabled.
      chart.saveAs("Trend");
      assertTrue(action(Action.SAVE).isDisable());
      // After the rename, the old name "Trend" no longer appears among the analysis names.
      chart.rename("Trend 2");
      chart.newUntitled();
      assertEquals(0, graph.getDrawings().size());
      // From the new untitled analysis, prevAnalysis steps back to "Trend 2" and its single line.
      chart.prevAnalysis();
      assertEquals("Trend 2", chart.getCurrent().getName());
      assertEquals(1, graph.getDrawings().size());
      assertFalse(chart.getAnalysisNames().contains("Trend"));
      assertEquals(1, chart.analysisJSON().getJSONArray("drawings").length());
      // the open-analysis button lists the stored analyses and opens the chosen one
      chart.newUntitled();
      app.chartui.OpenAnalysisButton open = new app.chartui.OpenAnalysisButton(container.getChartActions().getGraphProperty());
      // The showing handler is called directly with null to fill the menu with the stored analyses
      // before an item is chosen.
      open.getOnShowing().handle(null);
      open.getItems().stream().filter(mi -> mi.getText().equals("Trend 2")).findFirst().orElseThrow().fire();
      assertEquals(1, graph.getDrawings().size());
      // a new start opens the last analysis with its drawings
      ChartInstance again = new ChartInstance(container);
      assertEquals("Trend 2", again.getCurrent().getName());
      assertEquals(1, again.getGraph().getDrawings().size());
      assertInstanceOf(LineInfo.class, again.getGraph().getDrawings().getFirst().getSettings().get("line"));
      again.getGraph().destroy();
      return null;
    });
  }

  @Test
  void eachDrawingPaintsWithItsOwnFont() throws Exception {
    onFx(() -> {
      draw(new CommentaryToolButton(container.getChartActions().getSelectedToolProperty(), null), "Comment", 100, 100).getSettings().set("bold", true);
      draw(new FibToolButton(container.getChartActions().getSelectedToolProperty(), null), "Fib retrace", 500, 500, 700, 200);
      Map<String, java.awt.Font> fonts = new java.util.HashMap<>();
      // The price graph paints into a small canvas through an FXGraphics2D subclass. For every
      // string drawn, it records the current font under the string's first five characters, so the
      // comment's text and the fib level "0.618" can be looked up.
      graph.getPriceGraph().paint(new com.melsanex.common.ui.util.FXGraphics2D(new javafx.scene.canvas.Canvas(10, 10).getGraphicsContext2D()) {
        @Override
        public void drawString(String s, float x, float y) { fonts.put(s.substring(0, Math.min(5, s.length())), getFont()); }
      });
      // Only the comment was set bold; the fib's labels keep their own font.
      assertTrue(fonts.get("Comme").isBold());
      assertFalse(fonts.get("0.618").isBold());
      return null;
    });
  }

  @Test
  void alertMovesByItsIncrementAndGoesToTheHistoryWhenCrossed() throws Exception {
    onFx(() -> {
      action(Action.CREATE_ALERT).fire();
      // CREATE_ALERT adds an Alerts.Line to the price graph's items, and orElseThrow fails if none
      // appeared.
      Alerts.Line line = (Alerts.Line) graph.getPriceGraph().getItems().stream().filter(i -> i instanceof Alerts.Line).findFirst().orElseThrow();
      double price = line.getPrice(), tick = line.getIncrement();
      graph.select(line);
      // MOVE_SELECTED_UP moves by one increment, to price + tick. The pixel key then moves ten
      // increments down: price + tick - 10 * tick = price - 9 * tick.
      action(Action.MOVE_SELECTED_UP).fire();
      assertEquals(price + tick, line.getPrice(), 1e-9);
      action(Action.MOVE_SELECTED_DOWN_PIXEL).fire();
      assertEquals(price - 9 * tick, line.getPrice(), 1e-9);
      int history = Alerts.history().length();
      var instrument = graph.getViewModel().getInstrument();
      // The alert now sits at price - 9 ticks. A last price of price does not reach it, while
      // price - 10 ticks crosses it, triggers the alert and adds exactly one history entry.
      assertFalse(Alerts.check(instrument, price, 1));
      assertTrue(Alerts.check(instrument, price - 10 * tick, 2));
      assertEquals(history + 1, Alerts.history().length());
      // showAlerts puts an Alerts.Mark on the price graph.
      graph.getDataManager().showAlerts();
      assertTrue(graph.getPriceGraph().getItems().stream().anyMatch(i -> i instanceof Alerts.Mark));
      action(Action.CREATE_ALERT).fire();
      // CANCEL_ALERTS removes every alert line, including the one just created.
      action(Action.CANCEL_ALERTS).fire();
      assertFalse(graph.getPriceGraph().getItems().stream().anyMatch(i -> i instanceof Alerts.Line));
      // an order line moves by the instrument's tick, or its point size (else 10 ticks) with the fine keys
      double[] moved = new double[1];
      graph.clearSelection();
      // This anonymous OrderLine sums the deltas passed to moveBy instead of moving, so the step
      // sizes the actions send can be checked.
      graph.select(new trading.OrderLine(graph.getPriceGraph()) {
        @Override
        public void moveBy(float d) { moved[0] += d; }
      });
      // This mirrors the step expected from the fine keys: the point size when positive, else ten
      // minimum ticks. For a min tick of 0.01 with no point size, the step is 0.1.
      double step = instrument.getPointSize() > 0 ? instrument.getPointSize() : 10 * instrument.getMinTick();
      action(Action.MOVE_SELECTED_UP).fire();
      action(Action.MOVE_SELECTED_UP_PIXEL).fire();
      // One tick from MOVE_SELECTED_UP plus one step from MOVE_SELECTED_UP_PIXEL, both in float
      // because moveBy takes a float; hence the 1e-4 tolerance.
      assertEquals((float) instrument.getMinTick() + (float) step, moved[0], 1e-4);
      graph.clearSelection();
      // a drawing's alert is behind the licence gate
      graph.select(line());
      assertTrue(action(Action.CREATE_COMPONENT_ALERT).isDisable());
      return null;
    });
  }

  @Test
  void alertOnALineTriggersWhenTheLastPriceCrossesTheLineAtTheTime() throws Exception {
    onFx(() -> {
      var instrument = graph.getViewModel().getInstrument();
      // Alerts left on the instrument are cancelled first, so only this line's alert can trigger.
      Alerts.cancel(instrument);
      ComponentRenderer r = line();
      assertTrue(r.supportsAlerts());
      commands.GraphCommands.createAlert(r);
      assertTrue(graph.getPriceGraph().getItems().stream().anyMatch(i -> i instanceof Alerts.Line));
      // past the second point the line's price is 2 * b - a
      double[] a = r.getPoints().get(0), b = r.getPoints().get(1);
      // The line is extended past b by as much as b lies past a, in both time and price. For a =
      // (10, 100) and b = (20, 110), t is 30 and price is 120.
      long t = (long) (2 * b[0] - a[0]);
      // side is read from the alert just stored, the last one in the list. A last price of price +
      // side stays on the non-triggering side, while price - side crosses the line.
      double price = 2 * b[1] - a[1], side = Alerts.alerts().getJSONObject(Alerts.alerts().length() - 1).getDouble("side");
      assertFalse(Alerts.check(instrument, price + side, t));
      assertTrue(Alerts.check(instrument, price - side, t));
      // The history entry records the line's price at time t, not the last price.
      assertEquals(price, Alerts.history().getJSONObject(Alerts.history().length() - 1).getDouble("price"), 1e-6);
      return null;
    });
  }

  static void mouse(javafx.event.EventType<MouseEvent> type, double x, double y) {
    // Works like click with any event type, a count of 1 and no modifiers; the tests use it for
    // press, drag and release.
    Event.fireEvent(graph.getNode(), new MouseEvent(type, x, y, x, y, MouseButton.PRIMARY, 1,
        false, false, false, false, true, false, false, true, false, false, null));
  }

  /** The point of the price graph at x, y of the scene. */
  static Point2D at(double x, double y) {
    javafx.geometry.Point2D p = graph.getNode().sceneToLocal(x, y);
    // Converts to graph-local coordinates minus the price graph's top offset, the space in which
    // the tests call contains().
    return new Point2D.Double(p.getX(), p.getY() - graph.getPriceGraph().getTopOffset());
  }

  @Test
  void dragPlacesALineAndTheShowTogglesHideTheirPanels() throws Exception {
    onFx(() -> {
      ComponentRenderer note = draw(new CommentaryToolButton(container.getChartActions().getSelectedToolProperty(), null), "Note", 100, 100);
      // Given no coordinates, the helper only arms the Line tool; the press, drag and release
      // below place the line, and the release at (400, 200) becomes its second point.
      draw(new ToolButton(container.getChartActions().getSelectedToolProperty(), null), "Line");
      mouse(MouseEvent.MOUSE_PRESSED, 200, 400);
      mouse(MouseEvent.MOUSE_DRAGGED, 300, 300);
      mouse(MouseEvent.MOUSE_RELEASED, 400, 200);
      ComponentRenderer line = graph.getDrawings().getLast();
      assertEquals(price(200), line.getPoints().get(1)[1], 0.01);
      graph.clearSelection();
      var vm = graph.getViewModel();
      vm.getProperty("showTrendLines").setValue(false);
      // With trend lines hidden, a point on the line no longer hits it, while the note is
      // unaffected; the commentary switch works the other way round.
      assertFalse(line.contains(at(300, 300)));
      assertTrue(note.contains(at(105, 105)));
      vm.getProperty("showTrendLines").setValue(true);
      vm.getProperty("showCommentary").setValue(false);
      assertTrue(line.contains(at(300, 300)));
      assertFalse(note.contains(at(105, 105)));
      vm.getProperty("showCommentary").setValue(true);
      // A drawing marked hidden is not hit unless the chart's hiddenComponents switch shows hidden
      // drawings.
      note.getSettings().set("hidden", true);
      assertFalse(note.contains(at(105, 105)));
      vm.getProperty("hiddenComponents").setValue(true);
      assertTrue(note.contains(at(105, 105)));
      vm.getProperty("hiddenComponents").setValue(false);
      mouse(MouseEvent.MOUSE_PRESSED, 0, 0); // the next press starts anew after the drag
      return null;
    });
  }

  @Test
  void draggingAPointsSquareMovesThatPointAlone() throws Exception {
    onFx(() -> {
      ComponentRenderer l = line();
      graph.select(l);
      double[] first = l.getPoints().get(0).clone();
      double time = l.getPoints().get(1)[0];
      // (400, 200) is the second point of the selected line. Dragging from there to (450, 250)
      // moves only that point, to a later time and to the price at y 250, while the first point
      // stays exactly as it was.
      mouse(MouseEvent.MOUSE_PRESSED, 400, 200);
      mouse(MouseEvent.MOUSE_DRAGGED, 450, 250);
      mouse(MouseEvent.MOUSE_RELEASED, 450, 250);
      assertArrayEquals(first, l.getPoints().get(0));
      assertEquals(price(250), l.getPoints().get(1)[1], 0.01);
      assertTrue(l.getPoints().get(1)[0] > time);
      action(Action.UNDO).fire();
      // The drawing is read again from the list after the undo, and its second point must be back
      // at y 200.
      l = graph.getDrawings().getLast();
      assertEquals(price(200), l.getPoints().get(1)[1], 0.01);
      // Lock Drawings refuses it as it refuses moving
      graph.getViewModel().getProperty("lockComponents").setValue(true);
      graph.select(l);
      mouse(MouseEvent.MOUSE_PRESSED, 400, 200);
      mouse(MouseEvent.MOUSE_DRAGGED, 450, 250);
      mouse(MouseEvent.MOUSE_RELEASED, 450, 250);
      graph.getViewModel().getProperty("lockComponents").setValue(false);
      assertEquals(price(200), l.getPoints().get(1)[1], 0.01);
      mouse(MouseEvent.MOUSE_PRESSED, 0, 0); // the next press starts anew after the drag
      return null;
    });
  }

  static List<CheckBox> boxes(ComponentSettingsDialog dlg) {
    // The check boxes are taken from the grid on the dialog's first tab, in child order; the tests
    // pick them by index in the order listed in the comment below.
    GridPane grid = (GridPane) ((TabPane) dlg.getDialogPane().getContent()).getTabs().getFirst().getContent();
    return grid.getChildren().stream().filter(n -> n instanceof CheckBox).map(n -> (CheckBox) n).toList();
  }

  @Test
  void componentTemplateAppliesToAnotherDrawing() throws Exception {
    onFx(() -> {
      FibToolButton t = new FibToolButton(container.getChartActions().getSelectedToolProperty(), null);
      ComponentRenderer a = draw(t, "Fib retrace", 500, 500, 700, 200), b = draw(t, "Fib retrace", 300, 500, 400, 200);
      a.getSettings().set("circles", true);
      // A template named "c" is registered for a's component id, holding a's settings with circles
      // switched on.
      GenericTemplateRegistry.addOrReplace(new GenericTemplate(Map.of("type", a.getData().getId(), "name", "c", "settings", a.getSettings().toJSON())));
      // The dialog's header is a MenuButton. It is shown first, then its last item is fired, which
      // must apply the template to b.
      MenuButton mb = (MenuButton) new ComponentSettingsDialog(b).getDialogPane().getHeader();
      mb.show();
      mb.getItems().getLast().fire();
      assertTrue(b.getSettings().getBoolean("circles"));
      return null;
    });
  }

  @Test
  void settingsDialogIsBuiltFromTheDescriptors() throws Exception {
    onFx(() -> {
      ComponentRenderer fib = draw(new FibToolButton(container.getChartActions().getSelectedToolProperty(), null), "Fib retrace", 500, 500, 700, 200);
      // locked, hidden, retracement, extension, circles, fan, arcs, show labels, show price
      ComponentSettingsDialog dlg = new ComponentSettingsDialog(fib);
      // Index 7 switches show labels off, which disables show price at index 8. Cancel then
      // discards the change, so showLabels stays true and a new dialog has index 8 enabled again.
      boxes(dlg).get(7).fire();
      assertTrue(boxes(dlg).get(8).isDisable(), "show price follows show labels");
      ((Button) dlg.getDialogPane().lookupButton(ButtonType.CANCEL)).fire();
      assertTrue(fib.getSettings().getBoolean("showLabels"));
      dlg = new ComponentSettingsDialog(fib);
      assertFalse(boxes(dlg).get(8).isDisable());
      // Index 4, circles, is toggled and applied with OK, and a single UNDO reverts it.
      boxes(dlg).get(4).fire();
      ((Button) dlg.getDialogPane().lookupButton(ButtonType.OK)).fire();
      assertTrue(fib.getSettings().getBoolean("circles"));
      action(Action.UNDO).fire();
      assertFalse(graph.getDrawings().getFirst().getSettings().getBoolean("circles"));
      // the context menu opens the dialog and holds the quick settings (a line's: its line)
      javafx.scene.control.ContextMenu menu = new javafx.scene.control.ContextMenu();
      // The line fills a new context menu; the first item opens the settings, and the second is a
      // CustomMenuItem holding the line's quick settings.
      line().populateContextMenu(menu, null);
      assertEquals("Settings", menu.getItems().get(0).getText());
      assertInstanceOf(javafx.scene.control.CustomMenuItem.class, menu.getItems().get(1));
      return null;
    });
  }

  @Test
  void toolGroupListsItsRegisteredTools() throws Exception {
    onFx(() -> {
      // The group lists three ids but only two items appear, so "gann_fan" yields nothing; only
      // registered tools become items, kept in the group's order.
      ToolButton b = new ToolButton(new SimpleObjectProperty(), null, new ToolGroup("Mine", List.of("line", "gann_fan", "comment")));
      assertEquals(List.of("Line", "Comment"), b.getItems().stream().map(MenuItem::getText).toList());
      return null;
    });
  }

  @Test
  void registryKeepsStencilsAndCustomComponents() {
    // Runs off the FX thread and touches only ComponentRegistry, starting from the state
    // initialize builds.
    ComponentRegistry.initialize();
    StencilGroup custom = new StencilGroup();
    custom.fromJSON(new JSONObject().put("name", "Mine").put("ids", List.of("line")));
    List<StencilGroup> stencils = ComponentRegistry.getStencils();
    // Hides the first stencil, inserts the custom group at the front, adds a custom component
    // based on "line" and saves all of it. After initialize and the removal of "red_line",
    // loadComponents must bring back the saved state: the custom group first, the hidden stencil
    // second, one custom component, and no "gann_fan".
    stencils.getFirst().setVisible(false);
    stencils.add(0, custom);
    ComponentRegistry.addComponent(CustomComponent.parse(new JSONObject().put("id", "red_line").put("baseId", "line")));
    ComponentRegistry.saveComponents();
    ComponentRegistry.initialize();
    ComponentRegistry.removeComponent((CustomComponent) ComponentRegistry.getComponent("red_line"));
    ComponentRegistry.loadComponents();
    assertEquals("Mine", ComponentRegistry.getStencils().getFirst().getName());
    assertTrue(ComponentRegistry.getStencils().getFirst().isCustom());
    assertFalse(ComponentRegistry.getStencils().get(1).isVisible());
    assertEquals(1, ComponentRegistry.getCustomComponents().size());
    assertNull(ComponentRegistry.getComponent("gann_fan"));
    // initialize is called again at the end, so the registry is rebuilt after the custom stencil
    // and component were loaded.
    ComponentRegistry.initialize();
  }
}
