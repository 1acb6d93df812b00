/*
 * Keeps one price range across a link group. sync pushes a chart's range out to the other charts,
 * and trySync pulls a range in. Both skip the given chart itself and destroyed charts.
 */
package sync;

import com.melsanex.platform.ui.draw.graph.ChartPanel;
import com.melsanex.platform.ui.draw.graph.PriceScale;

import links.LinkGroup;

/** Keeps the price ranges of the linked charts of a group the same. */
public class ScaleSync {
  private final LinkGroup group;

  public ScaleSync(LinkGroup group) {
    this.group = group;
  }

  /** Puts the chart's price range on the other charts of the group. */
  public void sync(ChartPanel chart) {
    PriceScale ps = chart.getPriceGraph().getPriceScale();
    // A chart is repainted only when its setRange returns true.
    for (ChartPanel c : group.getCharts())
      if (c != chart && !c.isDestroyed() && c.getPriceGraph().getPriceScale().setRange(ps.getBottom(), ps.getTop()))
        c.getPriceGraph().repaint();
  }

  /** Gives the chart the price range of another chart of the group; false when there is none. */
  public boolean trySync(ChartPanel chart) {
    for (ChartPanel c : group.getCharts())
      if (c != chart && !c.isDestroyed()) {
        PriceScale ps = c.getPriceGraph().getPriceScale();
        // The range comes from the first live chart of the group other than this one; unlike sync,
        // nothing is repainted here.
        chart.getPriceGraph().getPriceScale().setRange(ps.getBottom(), ps.getTop());
        return true;
      }
    return false;
  }
}
