/*
 * A chart item that can report a price range for a time span, so that scaled items can widen the
 * auto scale.
 */
package contexts;

import items.GraphItem;

import com.melsanex.platform.ui.draw.graph.GraphContext;

/** A study or plot drawn in a graph's context layer; scaled ones widen the graph's auto scale. */
public abstract class ChartContext extends GraphItem {
  public ChartContext(GraphContext gc) {
    super(gc);
  }

  public abstract boolean isScaled();

  public abstract Double getMinPrice(long startTime, long endTime);

  public abstract Double getMaxPrice(long startTime, long endTime);

  /** The bars were rebuilt: drop what was computed from the old ones. */
  public void reset() {
    // The cache is cleared before the item is marked dirty, so the next draw recomputes from the
    // new bars.
    clearCache();
    setDirty(true);
  }
}
