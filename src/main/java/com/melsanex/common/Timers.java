/*
 * Adds runLater, which hands the runnable and the delay to Tasks.executeLater unchanged.
 */
package com.melsanex.common;

public class Timers extends Tasks
{
  public static void runLater(Runnable r, long ms) { executeLater(r, ms); }
}
