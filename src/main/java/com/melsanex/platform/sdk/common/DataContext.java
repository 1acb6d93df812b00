/*
 * What calculate receives: the bars, the instrument, the chart bar size, the regular-hours flag
 * and the current time.
 */
package com.melsanex.platform.sdk.common;

/** The data a study is computed from: the chart's bars and instrument. */
public interface DataContext
{
  DataSeries getDataSeries();

  Instrument getInstrument();

  BarSize getChartBarSize();

  boolean isRTH();

  long getCurrentTime();
}
