/*
 * Pushes a bar-size change from one chart to the other charts in its link group.
 */
package com.melsanex.platform.common;

import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.ui.draw.graph.ChartPanel;

import links.LinkGroup;

/** Passes a chart's changes to the charts linked with it. */
public class ChartLinker
{
  /** Gives the other charts of the chart's link group the bar size, when the link shares it. */
  public static void linkBarSize(ChartPanel chart, BarSize barSize, boolean linkBarSize)
  {
    LinkGroup group = chart == null ? null : chart.getLinkGroup();
    // Nothing is passed without the flag, a group and an active link; the source chart and
    // destroyed charts are skipped.
    if (!linkBarSize || group == null || group.getLink() == null) return;
    for (ChartPanel c : group.getCharts())
      if (c != chart && !c.isDestroyed()) c.getViewModel().setBarSize(barSize);
  }
}
