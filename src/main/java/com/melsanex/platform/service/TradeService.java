/*
 * Static entry points that route trading through DataService's active session. getAccounts gives
 * an empty list while offline, and send may ask for a confirmation before posting the order.
 */
package com.melsanex.platform.service;

import com.melsanex.common.MWException;
import com.melsanex.platform.common.Prefs;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.ui.console.Console;

import java.util.List;

/** Trading with the signed-in session. */
public class TradeService
{
  public static List<Account> getAccounts()
  {
    return DataService.getActive() == null ? List.of() : DataService.getActive().getAccounts();
  }

  public static boolean useWholeQuantity(Account account)
  {
    return true;
  }

  public static boolean isPositionsEnabled()
  {
    return true;
  }

  public static boolean showsPositionIds(Account account)
  {
    return account.isHedging();
  }

  /**
   * Sends the order. When confirmations are on, the confirmation with the order's impact comes
   * first; nothing is sent when the user cancels it.
   */
  public static void send(MWOrder order) throws MWException
  {
    DataService session = DataService.getActive();
    if (Prefs.getTradingPrefs().isConfirmOrders())
    {
      // The impact is requested from the server before the dialog opens, so a failing estimate
      // throws and nothing is sent.
      OrderConfirmDialog dlg = new OrderConfirmDialog(Console.getInstance(), order, session.getOrderImpact(order));
      dlg.showAndWait();
      // The check comes before the cancel test, so hiding the warning turns confirmations off for
      // later orders even when this one is cancelled.
      if (dlg.isWarningHidden()) Prefs.getTradingPrefs().setConfirmOrders(false);
      if (dlg.isCancelled()) return;
    }
    session.sendOrder(order);
  }
}
