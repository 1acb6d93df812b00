/*
 * An ActionManager for a chart window that can also hold that window's ChartActions.
 */
package app.chartui;

import actions.ActionManager;

/** The action manager of a chart window; it knows the window's ChartActions. */
public class ChartActionManager extends ActionManager {
  private ChartActions chartActions;

  public void setChartActions(ChartActions chartActions) {
    this.chartActions = chartActions;
  }

}
