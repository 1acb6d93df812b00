/*
 * Builds orders that close positions or move working orders and hands them to the trade or data
 * service. A provider refusal, an MWException, ends in a modal error dialog instead of reaching
 * the caller; any other exception still propagates.
 */
package com.melsanex.platform.common;

import com.melsanex.common.MWException;
import com.melsanex.platform.databean.Execution;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.MWOrder.OrderType;
import com.melsanex.platform.databean.Position;
import com.melsanex.platform.service.ClosePositionDialog;
import com.melsanex.platform.service.DataService;
import com.melsanex.platform.service.TradeService;

import javafx.scene.control.Alert;

/** Orders that the user starts from the chart. */
public class TradeActions
{
  /** Closes the whole position at market. */
  public static void closePosition(Position position)
  {
    // Uses the absolute quantity, since a short position's quantity is negative; NaN fills both
    // price slots.
    send(closingOrder(position, Math.abs(position.getQuantity()), OrderType.MKT, Double.NaN, Double.NaN));
  }

  /** Lets the user choose how much of the execution's position to close, and how. */
  public static void showClosePositionDialog(Execution execution)
  {
    Position position = execution.getPosition();
    // Does nothing for an execution without a position or with a closed one.
    if (position == null || !position.isOpen()) return;
    ClosePositionDialog dlg = new ClosePositionDialog(position);
    dlg.showAndWait();
    if (!dlg.isCancelled()) send(dlg.getOrder());
  }

  /** An order on the other side of the position. */
  public static MWOrder closingOrder(Position p, double quantity, OrderType type, double limitPrice, double auxPrice)
  {
    // The side flag is true when the position is short, e.g. a quantity of -3 gives true.
    return new MWOrder(p.getAccount(), p.getInstrument(), p.getQuantity() < 0, quantity, type, limitPrice, auxPrice);
  }

  /** Sends the order through the confirmation; a refusal of the provider is shown. */
  public static void send(MWOrder order)
  {
    try
    {
      TradeService.send(order);
    }
    catch (MWException e)
    {
      showError(e);
    }
  }

  /** Moves a working order's price by the amount, rounded to the tick; a refusal of the provider is shown. */
  public static void moveOrder(MWOrder order, double delta)
  {
    try
    {
      // The new price is the working price plus delta, then rounded, e.g. 1.2345 plus 0.0003 is
      // 1.2348 before rounding.
      DataService.getActive().modifyOrder(order, order.getAcctInstrument().round(order.getWorkingPrice() + delta));
    }
    catch (MWException e)
    {
      showError(e);
    }
  }

  private static void showError(MWException e)
  {
    // showAndWait blocks until the user closes the dialog and must run on the JavaFX application
    // thread.
    Alert a = new Alert(Alert.AlertType.ERROR, e.getMessage());
    a.setHeaderText(Resources.getString("TITLE_ORDER_ERROR"));
    a.showAndWait();
  }
}
