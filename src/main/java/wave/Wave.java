package wave;

import com.melsanex.platform.common.Enums.TimeRatio;
import com.melsanex.platform.common.Enums.WaveRatio;
import com.melsanex.platform.common.Enums.WaveType;
import com.melsanex.platform.ui.draw.graph.GraphContext;

import items.GraphItem;
import render.ItemRenderer;

/** An Elliott wave drawing. */
public abstract class Wave extends GraphItem implements ItemRenderer {
  protected Wave(GraphContext context) {
    super(context);
  }

  public abstract Ratios getRatios();

  /** The position in the ratio cycle of the type, -1 for none. */
  public abstract int getCycleIndex(WaveType type);

  public abstract void setCycleIndex(WaveType type, int index);

  /** The wave's price-ratio and time-ratio lines; null where a ratio has no line. */
  public interface Ratios {
    PriceRatioLine getPriceRatio(WaveRatio ratio);

    TimeRatioLine getTimeRatio(TimeRatio ratio);
  }
}
