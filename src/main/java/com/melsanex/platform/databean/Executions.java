/*
 * Keeps the latest list of fills, replaced whole on each update, and then runs every listener.
 * Readers work on whichever list the volatile field held when they read it. The lookups return new
 * lists, so callers can change their results without touching the stored list.
 */
package com.melsanex.platform.databean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The fills of the signed-in accounts, as last loaded from the provider. Listeners run on each load. */
public class Executions
{
  private static volatile List<Execution> executions = List.of();
  /**
   * Because this list is copy-on-write, listeners may be added or removed while update is running
   * them.
   */
  private static final List<Runnable> listeners = new CopyOnWriteArrayList<>();

  public static void addListener(Runnable l)
  {
    listeners.add(l);
  }

  public static void removeListener(Runnable l)
  {
    listeners.remove(l);
  }

  public static void update(List<Execution> list)
  {
    executions = list;
    listeners.forEach(Runnable::run);
  }

  /** A new list of the account's fills in the instrument. */
  public static List<Execution> byAccountAndInstr(Account account, MWInstrument instrument)
  {
    return new ArrayList<>(executions.stream().filter(e -> e.getAccount().equals(account) && MWInstrument.isRelated(e.getInstrument(), instrument)).toList());
  }

  public static List<Execution> byPosition(String positionId)
  {
    return new ArrayList<>(executions.stream().filter(e -> e.getPositionId().equals(positionId)).toList());
  }
}
