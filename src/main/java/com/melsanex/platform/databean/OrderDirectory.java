/*
 * Holds the latest provider list of orders, replaced whole on each update, which then runs every
 * listener. current lets a holder of an older MWOrder object fetch its fresh copy by id.
 */
package com.melsanex.platform.databean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The orders of the signed-in accounts, as last loaded from the provider. Listeners run on each load. */
public class OrderDirectory
{
  private static volatile List<MWOrder> orders = List.of();
  private static final List<Runnable> listeners = new CopyOnWriteArrayList<>();

  public static void addListener(Runnable l)
  {
    listeners.add(l);
  }

  public static void removeListener(Runnable l)
  {
    listeners.remove(l);
  }

  public static void update(List<MWOrder> list)
  {
    orders = list;
    listeners.forEach(Runnable::run);
  }

  /** The order as last loaded, or the order itself when it is no longer listed. */
  public static MWOrder current(MWOrder order)
  {
    // Matching is by order id, so a locally built order, whose id is null, matches nothing and
    // comes back as itself.
    return orders.stream().filter(o -> o.getOrderId().equals(order.getOrderId())).findFirst().orElse(order);
  }

  /** A new list of the account's orders for the instrument key. */
  public static List<MWOrder> byAccount(Account account, String key)
  {
    // Orders match on the instrument's key, so any order whose instrument has that symbol is
    // included.
    return new ArrayList<>(orders.stream().filter(o -> o.getAccount().equals(account) && o.getAcctInstrument().getKey().equals(key)).toList());
  }
}
