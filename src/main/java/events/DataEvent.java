/*
 * Pairs the kind of data load with the bars it brought, for graph items to receive through
 * onDataLoaded; both references are kept as given.
 */
package events;

import bars.ChartBar;

import com.melsanex.platform.common.Enums.DataOp;

import java.util.List;

/** Bars that the data manager loaded into the chart, and how (full load, reload, visible range). */
public class DataEvent {
  private final DataOp op;
  private final List<ChartBar> bars;

  public DataEvent(DataOp op, List<ChartBar> bars) {
    this.op = op;
    this.bars = bars;
  }

  public DataOp getOp() { return op; }

  public List<ChartBar> getBars() { return bars; }
}
