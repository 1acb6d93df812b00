/*
 * Tests trade actions against the provider server: closing a position, attaching stop and limit
 * orders, the order confirmation dialog and its check box, the partial close dialog, and chart
 * items for executions, orders and positions. Each test signs in as a new user and buys 10 AAPL at
 * market, so it starts from one execution and one open long position, with confirmations switched
 * on. Actions that open a dialog are queued with runLater, and the test thread then finds the
 * dialog in Window.getWindows and answers it.
 */
package com.melsanex.platform.common;

import static com.melsanex.platform.TestSupport.onFx;
import static com.melsanex.platform.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import app.chartui.ChartContainer;
import com.melsanex.platform.TestSupport;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.Executions;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.MWOrder.OrderType;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.databean.Position;
import com.melsanex.platform.databean.Positions;
import com.melsanex.platform.service.ClosePositionDialog;
import com.melsanex.platform.service.DataService;
import com.melsanex.platform.service.OrderConfirmDialog;
import com.melsanex.platform.ui.draw.graph.PriceGraph;
import execution.ui.ExecutionMarker;
import markers.OrderMarker;
import trading.PositionLine;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TradeActionsTest
{
  private DataService session;
  private Account account;
  private MWInstrument aapl;
  private ChartContainer chart;
  /**
   * Counts calls of the execution listener, so a test can compare the count before and after an
   * action.
   */
  private final AtomicInteger executionUpdates = new AtomicInteger();

  /** A new user who holds 10 AAPL bought at market, with confirmations on. */
  @BeforeEach
  void holdTenShares() throws Exception
  {
    session = TestSupport.signIn("trader" + System.nanoTime());
    account = session.getAccounts().get(0);
    aapl = session.getInstrument("AAPL");
    // Both prices are NaN for a market order, which sets neither a limit nor an aux price.
    session.sendOrder(new MWOrder(account, aapl, true, 10, OrderType.MKT, Double.NaN, Double.NaN));
    // Set in every set-up because one test turns confirmations off.
    Prefs.getTradingPrefs().setConfirmOrders(true);
    Executions.addListener(executionUpdates::incrementAndGet);
  }

  @AfterEach
  void closeChart() throws Exception
  {
    // Only tests that opened the chart window hide and destroy it.
    if (chart != null) onFx(() -> { chart.getScene().getWindow().hide(); chart.destroy(); return null; });
  }

  /** The chart window as the start opens it, on the user's AAPL with the Buy 10's marker. */
  private PriceGraph chart() throws Exception
  {
    chart = TestSupport.showChartWindow();
    PriceGraph pg = chart.getActiveChart().getGraph().getPriceGraph();
    // The chart is ready once the marker of the buy execution is drawn.
    waitFor(() -> items(pg, ExecutionMarker.class).size() == 1);
    return pg;
  }

  private static <T> List<T> items(PriceGraph pg, Class<T> type)
  {
    return ((List<?>) pg.getItems()).stream().filter(type::isInstance).map(type::cast).toList();
  }

  private Position position()
  {
    // The position id is built from "P-", the account id and "-AAPL".
    return Positions.byId("P-" + account.getId() + "-AAPL");
  }

  private static OrderConfirmDialog confirmation(Runnable action) throws Exception
  {
    onFx(() -> {
      // The action runs in a later FX pulse, after onFx has returned, so a dialog opened by the
      // action does not keep onFx waiting.
      Platform.runLater(action);
      return null;
    });
    waitFor(() -> Window.getWindows().stream().anyMatch(w -> w instanceof OrderConfirmDialog));
    return (OrderConfirmDialog) Window.getWindows().stream().filter(w -> w instanceof OrderConfirmDialog).findFirst().get();
  }

  private static List<String> texts(Window w) throws Exception
  {
    return onFx(() -> w.getScene().getRoot().lookupAll(".label").stream().map(n -> ((Label) n).getText()).toList());
  }

  private static ButtonBase button(Window w, String text)
  {
    // Matches the exact button text and throws when no button has it.
    return w.getScene().getRoot().lookupAll(".button").stream().map(n -> (ButtonBase) n).filter(b -> b.getText().equals(text)).findFirst().get();
  }

  private static void press(Window w, String text) throws Exception
  {
    onFx(() -> {
      button(w, text).fire();
      return null;
    });
  }

  @Test
  void closingAPositionConfirmsItsImpactThenFills() throws Exception
  {
    int updates = executionUpdates.get();
    OrderConfirmDialog dlg = confirmation(() -> TradeActions.closePosition(position()));
    List<String> texts = texts(dlg);
    assertTrue(texts.contains("Sell 10 AAPL@Market"), texts.toString());
    assertTrue(texts.contains(account.getDisplayName()));
    assertTrue(texts.contains("1.00"), "commission of 10 shares");
    press(dlg, "Send Order");
    waitFor(() -> !position().isOpen());
    assertTrue(executionUpdates.get() > updates);
    // The buy and the closing sell make two executions, and the second is not an entry.
    assertEquals(2, Executions.byAccountAndInstr(account, aapl).size());
    assertFalse(Executions.byAccountAndInstr(account, aapl).get(1).isEntry());
    assertNull(Positions.getSummary(aapl, account));
  }

  @Test
  void cancelSendsNothing() throws Exception
  {
    OrderConfirmDialog dlg = confirmation(() -> AttachOrders.attachStop(position()));
    // The stop confirmation reads "Sell 10 AAPL@ ", then a price, then " Stop".
    assertTrue(texts(dlg).stream().anyMatch(t -> t.startsWith("Sell 10 AAPL@ ") && t.endsWith(" Stop")));
    press(dlg, "Cancel");
    waitFor(() -> !dlg.isShowing());
    // Reads orders back from the server, so the check sees nothing was sent, not just nothing
    // cached.
    session.refreshTrading();
    assertTrue(OrderDirectory.byAccount(account, "AAPL").stream().noneMatch(MWOrder::isActive));
  }

  @Test
  void hidingTheWarningTurnsLaterConfirmationsOff() throws Exception
  {
    OrderConfirmDialog dlg = confirmation(() -> AttachOrders.attachLimit(position()));
    onFx(() -> {
      ((CheckBox) dlg.getScene().getRoot().lookup(".check-box")).setSelected(true);
      return null;
    });
    press(dlg, "Send Order");
    waitFor(() -> !dlg.isShowing());
    assertFalse(Prefs.getTradingPrefs().isConfirmOrders());
    onFx(() -> {
      // With confirmations off, attachStop sends at once inside onFx and no dialog opens.
      AttachOrders.attachStop(position());
      return null;
    });
    List<MWOrder> working = OrderDirectory.byAccount(account, "AAPL").stream().filter(MWOrder::isActive).toList();
    assertEquals(2, working.size());
    double avg = position().getAvgPrice();
    // The limit is sent first at the average price plus 0.10 and the stop second at the average
    // minus 0.10, both rounded by the instrument.
    assertEquals(aapl.round(avg + 0.10), working.get(0).getLimitPrice(), 1e-9, "limit above a long position");
    assertEquals(aapl.round(avg - 0.10), working.get(1).getAuxPrice(), 1e-9, "stop below a long position");
    // Cancelling the stop leaves the limit as the single active order.
    session.cancelOrder(working.get(1));
    assertEquals(1, OrderDirectory.byAccount(account, "AAPL").stream().filter(MWOrder::isActive).count());
  }

  @Test
  void closePositionDialogClosesPartOfThePosition() throws Exception
  {
    onFx(() -> {
      // Opens the close dialog for the first execution, the buy of 10.
      Platform.runLater(() -> TradeActions.showClosePositionDialog(Executions.byAccountAndInstr(account, aapl).getFirst()));
      return null;
    });
    waitFor(() -> Window.getWindows().stream().anyMatch(w -> w instanceof ClosePositionDialog));
    Window dlg = Window.getWindows().stream().filter(w -> w instanceof ClosePositionDialog).findFirst().get();
    onFx(() -> {
      ((TextField) dlg.getScene().getRoot().lookup(".text-field")).setText("4");
      return null;
    });
    // Pressing Close Position goes through confirmation, so the confirmation it opens is awaited.
    OrderConfirmDialog confirm = confirmation(() -> button(dlg, "Close Position").fire());
    assertTrue(texts(confirm).contains("Sell 4 AAPL@Market"));
    press(confirm, "Send Order");
    // Closing 4 of 10 shares leaves 6.
    waitFor(() -> position().getQuantity() == 6);
  }

  @Test
  void executionMarkersPlFollowsTheLastPrice() throws Exception
  {
    PriceGraph pg = chart();
    var e = items(pg, ExecutionMarker.class).getFirst().getExecution();
    var t = session.getTicker(aapl);
    assertEquals(15, onFx(() -> {
      // The last price is set 1.5 above the average and passed to the graph directly; 10 shares
      // times 1.5 gives a P/L of 15.
      t.update(new JSONObject().put("last", e.getAvgPrice() + 1.5));
      pg.onTickerChanged(t, "last", t.getProperty("last"));
      return e.getPnl();
    }), 0.01);
  }

  @Test
  void attachItemsOfAnExecutionMarkerSendWorkingOrders() throws Exception
  {
    PriceGraph pg = chart();
    Menu attach = onFx(() -> {
      ContextMenu m = new ContextMenu();
      // Fills a fresh context menu with the marker's items so its Attach submenu can be found.
      items(pg, ExecutionMarker.class).getFirst().populateContextMenu(m, null);
      return (Menu) m.getItems().stream().filter(i -> "Attach".equals(i.getText())).findFirst().get();
    });
    for (MenuItem item : attach.getItems())
      press(confirmation(item::fire), "Send Order");
    waitFor(() -> items(pg, OrderMarker.class).size() == 5);
    // The order types come back in the order the items were sent.
    assertEquals(List.of(OrderType.STP, OrderType.LMT, OrderType.TRAIL, OrderType.STPLMT, OrderType.TRAILLMT),
        OrderDirectory.byAccount(account, "AAPL").stream().filter(MWOrder::isActive).map(MWOrder::getType).toList());
  }

  @Test
  void showPositionsDrawsTheOpenPositionUntilItCloses() throws Exception
  {
    PriceGraph pg = chart();
    waitFor(() -> items(pg, PositionLine.class).size() == 1);
    assertEquals("Position 10 @ " + aapl.formatValue(position().getAvgPrice()), items(pg, PositionLine.class).getFirst().getText());
    var show = chart.getActiveChart().getProperty("showPositions");
    // Turning showPositions off removes the line at once, and turning it back on redraws it, with
    // no wait between.
    onFx(() -> { show.setValue(false); return null; });
    assertTrue(items(pg, PositionLine.class).isEmpty());
    onFx(() -> { show.setValue(true); return null; });
    assertEquals(1, items(pg, PositionLine.class).size());
    // Closing the position removes its line from the chart.
    press(confirmation(() -> TradeActions.closePosition(position())), "Send Order");
    waitFor(() -> items(pg, PositionLine.class).isEmpty());
  }
}
