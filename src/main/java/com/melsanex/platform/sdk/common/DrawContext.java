/*
 * Converts between times or values and chart pixels, and gives access to the data, the bounds, the
 * bar width, the selection state and the default look.
 */
package com.melsanex.platform.sdk.common;

import java.awt.Rectangle;
import java.awt.geom.Point2D;

/** Where a study's figures are drawn: chart coordinates for times and values. */
public interface DrawContext
{
  DataContext getDataContext();

  Rectangle getBounds();

  /**
   * Gives pixel x for a time; translateValue gives pixel y, which translate2Value turns back into
   * a value.
   */
  int translateTime(long time);

  int translateValue(double value);

  /** The value at pixel y. */
  double translate2Value(double y);

  /** The point of time and value, or null when it is not on the chart. */
  Point2D translate(long time, float value);

  double getTickHeight();

  int getBarWidth();

  boolean isSelected();

  Defaults getDefaults();
}
