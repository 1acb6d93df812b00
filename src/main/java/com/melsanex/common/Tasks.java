/*
 * Keeps two daemon executors. execute hands work to a cached pool. executeLater waits on a single
 * timer thread and then passes the work to the JavaFX thread.
 */
package com.melsanex.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/** Runs work off the FX thread, or on the FX thread after a delay. */
public class Tasks
{
  /**
   * Threads are created as needed and reused when idle; because they are daemon threads, they do
   * not keep the program from exiting.
   */
  private static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "tasks");
    t.setDaemon(true);
    return t;
  });
  private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "tasks-timer");
    t.setDaemon(true);
    return t;
  });

  public static void execute(Runnable r)
  {
    pool.execute(r);
  }

  // Runs r on the FX thread after ms milliseconds.
  public static void executeLater(Runnable r, long ms)
  {
    timer.schedule(() -> Platform.runLater(r), ms, TimeUnit.MILLISECONDS);
  }
}
