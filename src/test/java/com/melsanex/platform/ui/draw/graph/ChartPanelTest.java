/*
 * Exercises the chart window as the program assembles it. The class signs in once, then each test
 * gets a fresh ChartContainer in its own Stage, which is destroyed afterwards. Actions run through
 * menu items built from the container's action manager, and mouse and wheel input is fired at the
 * panel's node, all on the FX thread through onFx. Loading, trading replies and dialogs arrive
 * asynchronously, so results are polled with waitFor. Anything that may open a modal window is
 * posted with runLater, so that onFx does not wait on it.
 */
package com.melsanex.platform.ui.draw.graph;

import static com.melsanex.platform.TestSupport.onFx;
import static com.melsanex.platform.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import app.chartui.ChartContainer;
import app.chartui.CustomOrderAction;
import bars.ChartBar;
import chart.ChartInstance;
import com.melsanex.platform.TestSupport;
import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Enums.BarType;
import com.melsanex.platform.common.Enums.DataMode;
import com.melsanex.platform.common.PlatformConfig;
import com.melsanex.platform.common.Prefs;
import com.melsanex.platform.databean.Execution;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.service.DataService;
import com.melsanex.platform.service.ClosePositionDialog;
import com.melsanex.platform.service.OrderConfirmDialog;
import execution.ui.ExecutionMarker;
import items.BarItem;
import markers.OrderMarker;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The chart window as the start builds it: a ChartContainer with its chart, signed in to the stand-in. */
class ChartPanelTest
{
  /**
   * Shared by all tests; it is also used to cancel orders and refresh trading directly.
   */
  private static DataService session;
  private Stage stage;
  private ChartContainer container;
  private ChartInstance chart;
  private ChartPanel panel;
  private boolean loadingAtStart;

  @BeforeAll
  static void signIn() throws Exception
  {
    session = TestSupport.signIn("chartuser" + System.nanoTime());
    // Two custom orders are stored before any chart opens, so the Trade menu built in openChart
    // lists them: a market buy of 10, and a limit buy of 5 that a later test expects 50 ticks
    // below the last close.
    Workspace.write("customOrders", new JSONObject("{orders:[{name:'Buy 10',side:'BUY',quantity:10},"
        + "{name:'Buy 5 below',side:'BUY',quantity:5,type:'LMT',offset:50}]}"));
  }

  @BeforeEach
  void openChart() throws Exception
  {
    onFx(() -> {
      container = new ChartContainer();
      chart = container.getActiveChart();
      panel = chart.getGraph();
      // Read inside the same FX call that builds the container, before the first load can finish.
      loadingAtStart = panel.isLoading();
      stage = new Stage();
      stage.setScene(new Scene(container, 1000, 700));
      stage.show();
      return null;
    });
    // Every test starts from a finished load with bars on the time axis.
    waitFor(() -> !panel.isLoading() && panel.getTimeAxis().hasBars());
  }

  @AfterEach
  void close() throws Exception
  {
    onFx(() -> {
      stage.close();
      container.destroy();
      return null;
    });
  }

  private void fire(Object key) throws Exception
  {
    // A new menu item is built from the action with this key on every call, so firing it runs the
    // action as the menu would.
    MenuItem mi = menuItem(key);
    onFx(() -> {
      // a click on a check item changes its mark before its action, as the menu does
      if (mi instanceof CheckMenuItem c) c.setSelected(!c.isSelected());
      mi.fire();
      return null;
    });
  }

  private void mouse(EventType<MouseEvent> type, double x, double y) throws Exception
  {
    onFx(() -> {
      // fireEvent dispatches at once, so the panel's state has already changed when onFx returns.
      Event.fireEvent(panel.getNode(), event(type, x, y));
      return null;
    });
  }

  /** A click that may open a dialog: it is not waited for. */
  private void click(double x, double y) throws Exception
  {
    onFx(() -> {
      // Posted with runLater so that a modal dialog opened by the click does not keep this onFx
      // call from returning.
      javafx.application.Platform.runLater(() -> Event.fireEvent(panel.getNode(), event(MouseEvent.MOUSE_CLICKED, x, y)));
      return null;
    });
  }

  /** A mouse event at the panel's point x, y. */
  private MouseEvent event(EventType<MouseEvent> type, double x, double y)
  {
    javafx.geometry.Point2D p = panel.getNode().localToScene(x, y);
    // This constructor takes scene coordinates, so the panel point is converted first and its
    // local values go in the screen fields; the primary button is marked as down and the pointer
    // as still since the press.
    return new MouseEvent(type, p.getX(), p.getY(), x, y, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, true, null);
  }

  private void wheel(double x, double y, double dy) throws Exception
  {
    onFx(() -> {
      // The wheel's delta and total delta are both dy, and the same point is given as the scene
      // and the screen position.
      Event.fireEvent(panel.getNode(), new ScrollEvent(ScrollEvent.SCROLL, x, y, x, y, false, false, false, false, false, false, 0, dy, 0, dy,
          ScrollEvent.HorizontalTextScrollUnits.NONE, 0, ScrollEvent.VerticalTextScrollUnits.NONE, 0, 0, null));
      return null;
    });
  }

  private PriceScale scale()
  {
    return panel.getPriceGraph().getPriceScale();
  }

  private long barMillis()
  {
    List<ChartBar> bars = panel.getTimeAxis().getBars();
    // The gap between the starts of the last two bars; it needs at least two bars.
    return bars.getLast().getStartTime() - bars.get(bars.size() - 2).getStartTime();
  }

  @Test
  void opensOnTheDefaultInstrumentWithCandlesticks() throws Exception
  {
    assertTrue(loadingAtStart, "Loading data while the first load runs");
    assertEquals(session.getServiceInfo().getDefaultInstrument(), chart.getInstrument().getSymbol());
    assertEquals(defaultBarSize(), panel.getViewModel().getBarSize());
    assertEquals(BarType.CANDLESTICK, panel.getViewModel().getBarType());
    assertEquals(panel.getViewModel().getBarSize().getSizeMillis(), barMillis());
    assertEquals(chart.getInstrument().getSymbol() + " - " + panel.getViewModel().getBarSize(), onFx(() -> panel.getPriceGraph().getLabelText()));
    assertTrue(scale().isReady());
    // sessions shown: one marker however often the settings change
    onFx(() -> {
      panel.getViewModel().getSettings().setShowSessions(true);
      panel.getPriceGraph().onSettingsChanged();
      panel.getPriceGraph().onSettingsChanged();
      return null;
    });
    assertEquals(1, items(SessionMarker.class).size());
    double last = panel.getTimeAxis().getLastBar().getClose();
    assertTrue(last <= scale().getTop() && last >= scale().getBottom(), "the last value lies on the price axis");
  }

  private static BarSize defaultBarSize()
  {
    // The bar size from the program's default chart settings.
    return com.melsanex.platform.common.Globals.getDefaultChartSettings().createChartSettings().getBarSize();
  }

  @Test
  void titleMenusReloadTheChartAndKeepRecentBarSizes() throws Exception
  {
    InstrumentMenu symbols = onFx(() -> new InstrumentMenu(panel.getPriceGraph()));
    // The instrument menu fills in asynchronously, so the test waits until it holds more than two
    // items before searching it.
    waitFor(() -> symbols.getItems().size() > 2);
    onFx(() -> {
      // The instrument is picked by the start of its item text, the symbol followed by a space.
      symbols.getItems().stream().filter(mi -> mi.getText() != null && mi.getText().startsWith("MSFT ")).findFirst().get().fire();
      return null;
    });
    waitFor(() -> !panel.isLoading() && panel.getTimeAxis().hasBars() && panel.getTimeAxis().getLastBar().getClose() > 300);
    assertEquals("MSFT", chart.getInstrument().getSymbol());

    for (BarSize bs : new BarSize[] {BarSize.minute(1), BarSize.minute(5), BarSize.DAILY})
    {
      onFx(() -> {
        // A new BarSizeMenu is built each time, and its item whose text is the size's toString is
        // fired.
        new BarSizeMenu(panel.getPriceGraph()).getItems().stream().filter(mi -> mi.getText().equals(bs.toString())).findFirst().get().fire();
        return null;
      });
      // barMillis reaching the size shows that the bars were reloaded at the new size.
      waitFor(() -> !panel.isLoading() && panel.getTimeAxis().getBars().size() > 1 && barMillis() >= bs.getSizeMillis());
      assertEquals(bs, panel.getViewModel().getBarSize());
    }
    // Recent sizes are kept newest first: after 1 minute, 5 minutes and daily, the list starts
    // with daily, 5, 1.
    assertEquals(List.of(BarSize.DAILY, BarSize.minute(5), BarSize.minute(1)), PlatformConfig.getRecentBarSizes().subList(0, 3));
    onFx(() -> {
      panel.getViewModel().setBarSize(BarSize.minute(5));
      return null;
    });
    // Setting 5 minutes again on the view model moves it to the front instead of adding a second
    // entry.
    assertEquals(List.of(BarSize.minute(5), BarSize.DAILY, BarSize.minute(1)), PlatformConfig.getRecentBarSizes().subList(0, 3), "one entry per size");
  }

  @Test
  void barTypesCycleAndDataModesRedraw() throws Exception
  {
    ChartViewModel vm = panel.getViewModel();
    for (BarType expected : new BarType[] {BarType.OHLC, BarType.LINE, BarType.CANDLESTICK})
    {
      // From candlesticks the cycle goes OHLC, line, candlestick. After each step the toolbar, the
      // second child of the top VBox, holds exactly one BarTypeButton labelled with the type's
      // resource text.
      fire(Action.NEXT_BAR_TYPE);
      assertEquals(expected, vm.getBarType());
      assertEquals(1, onFx(() -> ((javafx.scene.control.ToolBar) ((javafx.scene.layout.VBox) container.getTop()).getChildren().get(1)).getItems().stream().filter(n -> n instanceof app.chartui.BarTypeButton b
          && b.getText().equals(com.melsanex.platform.common.Resources.getString("LBL_BAR_TYPE_" + expected.name()))).count()), "the toolbar shows the type");
    }
    onFx(() -> {
      vm.setBarType(BarType.POINTS);
      return null;
    });
    fire(Action.NEXT_BAR_TYPE);
    assertEquals(BarType.CANDLESTICK, vm.getBarType(), "types outside the cycle start it again");

    onFx(() -> {
      vm.setDataMode(DataMode.PERCENT_CHANGE);
      return null;
    });
    // The percent-change rescale happens asynchronously, so the wait polls the axis top.
    waitFor(() -> scale().getTop() < 50);
    assertTrue(vm.isPercentChangeMode());
    assertTrue(scale().getTop() < 50, "percent change, not prices, on the axis");
  }

  @Test
  void priceScaleModes() throws Exception
  {
    ChartViewModel vm = panel.getViewModel();
    // The auto-scaled range, which RESET_CHART_SCALE later restores to within 1e-6.
    double range = scale().getMax() - scale().getMin();
    // auto scale zooms through the margins around the bars' range
    fire(Action.INCREASE_VERTICAL_RANGE);
    assertTrue(scale().getMax() - scale().getMin() > range);
    fire(Action.DECREASE_VERTICAL_RANGE);
    fire(Action.DECREASE_VERTICAL_RANGE);
    assertTrue(scale().getMax() - scale().getMin() < range);
    double before = scale().getMax() - scale().getMin();
    // 20 px left of the footer's right edge is over the price axis; a negative delta there widens
    // the shown range.
    wheel(panel.getFooter().getMaxX() - 20, 200, -40);
    assertTrue(scale().getMax() - scale().getMin() > before, "the wheel over the price axis zooms the prices");

    fire(Action.AUTO_SCALE);
    // Auto scale starts on, so this action turns it off, and the axis drag below then sets the
    // range by hand.
    assertFalse(vm.isAutoScale());
    double top = scale().getTop();
    mouse(MouseEvent.MOUSE_PRESSED, panel.getFooter().getMaxX() - 20, 200);
    mouse(MouseEvent.MOUSE_DRAGGED, panel.getFooter().getMaxX() - 20, 300);
    mouse(MouseEvent.MOUSE_RELEASED, panel.getFooter().getMaxX() - 20, 300);
    assertTrue(scale().getTop() > top, "dragging the price axis down widens the range");

    fire(Action.RESET_CHART_SCALE);
    assertTrue(vm.isAutoScale());
    assertEquals(range, scale().getMax() - scale().getMin(), 1e-6);

    fire(Action.SEMI_LOG);
    assertTrue(vm.isSemiLog());
    PriceScale ps = scale();
    // In semi-log the middle is the geometric mean: with a top of 200 and a bottom of 50 it is
    // 100, and both halves span a ratio of 2, so they are equally tall.
    double mid = Math.sqrt(ps.getTop() * ps.getBottom());
    assertEquals(ps.toY(ps.getTop()) - ps.toY(mid), ps.toY(mid) - ps.toY(ps.getBottom()), 1e-6, "equal ratios, equal distances");
    assertEquals(mid, ps.toPrice(ps.toY(mid)), 1e-6);
    fire(Action.SEMI_LOG);
    // Back on a linear scale, the arithmetic middle maps to the pixel midpoint and back to itself.
    assertEquals(ps.getMid(), ps.toPrice(ps.toY(ps.getMid())), 1e-6);
    assertEquals((ps.toY(ps.getTop()) + ps.toY(ps.getBottom())) / 2, ps.toY(ps.getMid()), 1e-6);
  }

  @Test
  void navigationScrollsZoomsAndReturns() throws Exception
  {
    TimeAxis axis = panel.getTimeAxis();
    int first = axis.getFirstIndex();
    fire(Action.MOVE_GRAPH_LEFT);
    // MOVE_GRAPH_LEFT scrolls back by exactly one bar, while a frame move shifts by more than one
    // bar.
    assertEquals(first - 1, axis.getFirstIndex());
    fire(Action.MOVE_GRAPH_RIGHT);
    assertEquals(first, axis.getFirstIndex());
    fire(Action.MOVE_GRAPH_LEFT_FRAME);
    assertTrue(axis.getFirstIndex() < first - 1);
    assertTrue(onFx(() -> panel.getPriceGraph().quotePanel.isVisible()), "the quote shows away from the latest bar");
    // SHIFT_PRESENT returns to the latest bars, which restores the first index and hides the quote
    // panel.
    fire(Action.SHIFT_PRESENT);
    assertEquals(first, axis.getFirstIndex());
    assertFalse(onFx(() -> panel.getPriceGraph().quotePanel.isVisible()));

    mouse(MouseEvent.MOUSE_PRESSED, 300, 200);
    // Dragging right by ten bar spacings moves the first index back by ten, within one bar to
    // allow for rounding.
    mouse(MouseEvent.MOUSE_DRAGGED, 300 + 10 * axis.getBarSpacing(), 200);
    mouse(MouseEvent.MOUSE_RELEASED, 300 + 10 * axis.getBarSpacing(), 200);
    assertEquals(first - 10, axis.getFirstIndex(), 1, "dragging right shows earlier bars");

    double spacing = panel.getViewModel().getSpacing();
    fire(Action.REDUCE_WIDTH);
    assertTrue(panel.getViewModel().getSpacing() < spacing);
    fire(Action.RESET_SPACE);
    // RESET_SPACE restores both the spacing and the scroll position.
    assertEquals(spacing, panel.getViewModel().getSpacing());
    assertEquals(first, axis.getFirstIndex());

    // A wheel turn over the bars widens the bar spacing and sets the zoom flag; ZOOM_OUT undoes
    // both.
    wheel(300, 200, 40);
    assertTrue(panel.zoomProperty().get());
    assertTrue(panel.getViewModel().getSpacing() > spacing);
    fire(Action.ZOOM_OUT);
    assertEquals(spacing, panel.getViewModel().getSpacing());
    assertFalse(panel.zoomProperty().get());
  }

  @Test
  void crosshairAndCursorDataFollowThePointer() throws Exception
  {
    TimeAxis axis = panel.getTimeAxis();
    int index = axis.getLastIndex() - 3;
    // One pixel past the start of the bar three before the last, so indexForX lands on that bar.
    double x = axis.xFor(axis.getBar(index).getStartTime()) + 1;
    mouse(MouseEvent.MOUSE_MOVED, x, 200);
    assertNotNull(panel.getViewModel().getCrosshair());
    fire(Action.SHOW_CURSOR_DATA);
    assertTrue(panel.getViewModel().isCursorData());
    Map<String, Object> values = new LinkedHashMap<>();
    onFx(() -> {
      // fillValues writes the cursor-data entries for that index into the map, with prices
      // formatted by the instrument's formatValue.
      panel.getPriceGraph().fillValues(values, axis.indexForX(x));
      return null;
    });
    ChartBar bar = axis.getBar(index);
    String all = values.toString();
    for (double v : new double[] {bar.getOpen(), bar.getHigh(), bar.getLow(), bar.getClose()})
      assertTrue(all.contains(chart.getInstrument().formatValue(v)), all);
    assertEquals(6, values.size(), "open, high, low, close, volume and range: " + all);
    mouse(MouseEvent.MOUSE_EXITED, x, 200);
    assertNull(panel.getViewModel().getCrosshair());
  }

  @Test
  void togglesAndPanelFlagsStayOnTheChart() throws Exception
  {
    // The grid flag sits in the chart settings, and the scroll lock in the program-wide
    // preferences.
    boolean grid = panel.getViewModel().getSettings().isShowGrid();
    fire(Action.SHOW_GRID);
    assertNotEquals(grid, panel.getViewModel().getSettings().isShowGrid());
    boolean scrollLock = PlatformConfig.getPreferences().lockScrollProperty().get();
    fire(Action.LOCK_SCROLL);
    assertNotEquals(scrollLock, PlatformConfig.getPreferences().lockScrollProperty().get());
    // A second LOCK_SCROLL puts the shared preference back as it was, since the preference
    // outlives this chart.
    fire(Action.LOCK_SCROLL);
    // These panel toggles are kept both as chart properties and in the instance settings, which
    // the asserts read.
    for (Action a : new Action[] {Action.SHOW_DOM_PANEL, Action.SHOW_ORDER_BOOK, Action.SHOW_BIRDS_EYE_VIEW})
      fire(a);
    assertTrue((Boolean) chart.getProperty("showDOMPanel").getValue());
    assertTrue((Boolean) chart.getProperty("showOrderBook").getValue());
    assertTrue((Boolean) chart.getProperty("bev").getValue());
    assertTrue(panel.getViewModel().getSettings().getInstanceSettings().get("showDOMPanel") == Boolean.TRUE);
  }

  private MenuItem menuItem(Object key) throws Exception
  {
    // Finds the action by its key and builds a fresh menu item for it; get fails the test if the
    // key is missing.
    return onFx(() -> container.getActionManager().getActions().stream().filter(a -> a.getKey().equals(key)).findFirst().get().createMenuItem(container));
  }

  /** The order confirmation that the action opens; confirmations are on. */
  private OrderConfirmDialog confirm(Runnable action) throws Exception
  {
    // Confirmations are switched on before every order, since one step ticks the box that turns
    // them off.
    Prefs.getTradingPrefs().setConfirmOrders(true);
    onFx(() -> {
      // Posted with runLater so that a confirmation dialog the action opens does not hold up this
      // onFx call.
      javafx.application.Platform.runLater(action);
      return null;
    });
    waitFor(() -> Window.getWindows().stream().anyMatch(w -> w instanceof OrderConfirmDialog && w.isShowing()));
    return (OrderConfirmDialog) Window.getWindows().stream().filter(w -> w instanceof OrderConfirmDialog && w.isShowing()).findFirst().get();
  }

  private static void press(Window w, String text) throws Exception
  {
    onFx(() -> {
      w.getScene().getRoot().lookupAll(".button").stream().map(n -> (ButtonBase) n).filter(b -> text.equals(b.getText())).findFirst().get().fire();
      return null;
    });
  }

  private <T> List<T> items(Class<T> type)
  {
    // The price graph's items of the given type, such as execution, order or session markers.
    return ((List<?>) panel.getPriceGraph().getItems()).stream().filter(type::isInstance).map(type::cast).toList();
  }

  /** The custom order's item of the Trade menu. */
  private MenuItem customOrder(String name) throws Exception
  {
    // Custom order actions are keyed by a CustomOrderAction whose text is the order's name.
    return menuItem(onFx(() -> container.getActionManager().getActions().stream().map(a -> a.getKey())
        .filter(k -> k instanceof CustomOrderAction && k.getText().equals(name)).findFirst().get()));
  }

  @Test
  void customOrdersShowAsMarkersThatFollowTheirListeners() throws Exception
  {
    MenuItem buy = customOrder("Buy 10");
    OrderConfirmDialog dlg = confirm(buy::fire);
    List<String> texts = onFx(() -> dlg.getScene().getRoot().lookupAll(".label").stream().map(n -> ((Label) n).getText()).toList());
    // The confirmation describes the order as its name, the symbol and @Market.
    assertTrue(texts.contains("Buy 10 " + chart.getInstrument().getSymbol() + "@Market"), texts.toString());
    press(dlg, "Send Order");
    waitFor(() -> items(ExecutionMarker.class).size() == 1);
    ExecutionMarker entry = items(ExecutionMarker.class).getFirst();
    // The market buy fills at the last bar's close, to within 1e-4.
    assertEquals(panel.getTimeAxis().getLastBar().getClose(), entry.getExecution().getAvgPrice(), 1e-4);
    assertTrue(onFx(() -> panel.getPriceGraph().getTooltip(new java.awt.geom.Point2D.Double(entry.getBounds().getCenterX(), entry.getBounds().getCenterY()))).contains("\r\nBuy 10@"), "after the hedging account's position lines");

    // a click opens the close-position dialog; its context menu closes the position now
    waitFor(() -> entry.getExecution().getPosition() != null && entry.getExecution().getPosition().isOpen());
    // The click point is the marker's centre with the price graph's top offset added to y.
    click(entry.getBounds().getCenterX(), entry.getBounds().getCenterY() + panel.getPriceGraph().getTopOffset());
    waitFor(() -> Window.getWindows().stream().anyMatch(w -> w instanceof ClosePositionDialog && w.isShowing()));
    // Cancel closes the close-position dialog; the position is then closed through the marker's
    // context menu instead.
    press(Window.getWindows().stream().filter(w -> w instanceof ClosePositionDialog).findFirst().get(), "Cancel");
    ContextMenu menu = onFx(() -> {
      ContextMenu m = new ContextMenu();
      entry.populateContextMenu(m, null);
      return m;
    });
    MenuItem closeNow = menu.getItems().stream().filter(mi -> Action.CLOSE_POSITION_NOW.getText().equals(mi.getText())).findFirst().get();
    press(confirm(closeNow::fire), "Send Order");
    // Closing the position adds an exit marker next to the entry marker.
    waitFor(() -> items(ExecutionMarker.class).size() == 2);
    assertTrue(items(ExecutionMarker.class).stream().anyMatch(m -> !m.getExecution().isEntry()), "the exit marker");

    // SHOW_TRADES hides all execution markers, and a second press brings both back.
    fire(Action.SHOW_TRADES);
    waitFor(() -> items(ExecutionMarker.class).isEmpty());
    fire(Action.SHOW_TRADES);
    waitFor(() -> items(ExecutionMarker.class).size() == 2);

    MenuItem limit = customOrder("Buy 5 below");
    OrderConfirmDialog hide = confirm(limit::fire);
    // Ticking the dialog's check box turns confirmations off, as the assert below shows.
    onFx(() -> { ((javafx.scene.control.CheckBox) hide.getScene().getRoot().lookup(".check-box")).setSelected(true); return null; });
    press(hide, "Send Order");
    waitFor(() -> items(OrderMarker.class).size() == 1);
    assertFalse(Prefs.getTradingPrefs().isConfirmOrders(), "warnings hidden");
    OrderMarker order = items(OrderMarker.class).getFirst();
    // The limit sits 50 ticks under the last close, rounded to the tick: a close of 230.00 with a
    // tick of 0.01 gives 229.50.
    assertEquals(chart.getInstrument().round(panel.getTimeAxis().getLastBar().getClose() - 50 * chart.getInstrument().getMinTick()), order.getOrder().getLimitPrice(), 1e-9);
    // the move key moves the selected order's price by a tick at the provider, and the marker follows
    double moved = chart.getInstrument().round(order.getOrder().getLimitPrice() + chart.getInstrument().getMinTick());
    onFx(() -> { panel.select(order); return null; });
    fire(Action.MOVE_SELECTED_UP);
    // Exact equality holds because both sides were rounded to the tick by round.
    waitFor(() -> items(OrderMarker.class).size() == 1 && items(OrderMarker.class).getFirst().getOrder().getLimitPrice() == moved);
    // The order is cancelled directly on the session and trading is refreshed, so its marker goes
    // away and no order stays open.
    session.cancelOrder(items(OrderMarker.class).getFirst().getOrder());
    session.refreshTrading();
    waitFor(() -> items(OrderMarker.class).isEmpty());
  }

  // two buys a minute apart lie in two bars at 1 min, and stack in their one bar at 15 min
  @Test
  void executionMarkersStackInTheBarsOfTheBarSize() throws Exception
  {
    onFx(() -> { panel.getViewModel().setBarSize(BarSize.minute(1)); return null; });
    waitFor(() -> !panel.isLoading() && panel.getTimeAxis().getBars().size() > 1 && barMillis() == 60000);
    List<ChartBar> bars = panel.getTimeAxis().getBars();
    int i = 0;
    while (bars.get(i).getStartTime() % 900000 != 0 || bars.get(i + 1).getStartTime() != bars.get(i).getStartTime() + 60000) i++;
    ExecutionMarker[] m = new ExecutionMarker[2];
    for (int k = 0; k < 2; k++)
    {
      // Each execution is a buy of 1 at its bar's close and start time, built from JSON.
      Execution e = new Execution(new JSONObject().put("id", "s" + k).put("side", "BUY").put("quantity", 1).put("price", bars.get(i + k).getClose())
          .put("time", bars.get(i + k).getStartTime()).put("positionId", "").put("entry", true).put("pnl", 0), null, chart.getInstrument());
      m[k] = onFx(() -> new ExecutionMarker(panel.getPriceGraph(), e));
    }
    // The markers are added while the chart shows 1-minute bars, where each sits in its own bar.
    onFx(() -> { panel.getPriceGraph().addItems(m); m[1].computeLayout(); return null; });
    onFx(() -> { panel.getViewModel().setBarSize(BarSize.minute(15)); return null; });
    waitFor(() -> !panel.isLoading() && barMillis() == 900000);
    onFx(() -> {
      m[0].computeLayout();
      m[1].computeLayout();
      // In the single 15-minute bar, the second marker's top lies at or below the first marker's
      // bottom, within one pixel.
      assertTrue(m[1].getBounds().getY() >= m[0].getBounds().getMaxY() - 1, m[0].getBounds() + " " + m[1].getBounds());
      return null;
    });
  }

  @Test
  void barSearchFindsTheNextBarForADateInAGap() throws Exception
  {
    List<ChartBar> bars = panel.getTimeAxis().getBars();
    int i = 1;
    while (bars.get(i).getStartTime() == bars.get(i - 1).getEndTime()) i++;
    int gapAfter = i - 1;
    // The middle of that gap, halfway between the end of bar gapAfter and the start of the next
    // bar.
    long inGap = (bars.get(gapAfter).getEndTime() + bars.get(gapAfter + 1).getStartTime()) / 2;
    List<BarItem> items = panel.getPriceGraph().getBarItems();
    // A time inside a gap gives the next bar, and a bar's own start gives that bar. A time past
    // the last start gives the last bar, and times before the first bar or after the last bar's
    // end give null.
    assertSame(items.get(gapAfter + 1), panel.getPriceGraph().getBarItemAt(inGap));
    assertSame(items.get(gapAfter), panel.getPriceGraph().getBarItemAt(bars.get(gapAfter).getStartTime()));
    assertSame(items.getLast(), panel.getPriceGraph().getBarItemAt(bars.getLast().getStartTime() + 1));
    assertNull(panel.getPriceGraph().getBarItemAt(bars.getFirst().getStartTime() - 1));
    assertNull(panel.getPriceGraph().getBarItemAt(bars.getLast().getEndTime() + 1));
  }
}
