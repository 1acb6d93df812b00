/*
 * Wraps the DataSeries that a study reads; the series is fixed at construction and returned
 * unchanged.
 */
package chart;

import com.melsanex.platform.sdk.common.DataSeries;

/** The loaded bars of one instrument that a study draws. */
public class ChartData {
  private final DataSeries series;

  public ChartData(DataSeries series) { this.series = series; }

  public DataSeries getDataSeries() { return series; }
}
