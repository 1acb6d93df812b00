/*
 * Holds one rectangle and its paint, tied to either a series or a bar, and both fills it and tests
 * points against it only while that owner is enabled. Each constructor sets one owner, so the
 * other owner field stays null, and a null owner skips its enabled check.
 */
package app.chart.render;

import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.sdk.common.BarInfo;
import com.melsanex.platform.sdk.common.SeriesInfo;

import java.awt.Paint;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

class FilledRegion {
  BarInfo barInfo;
  SeriesInfo seriesInfo;
  Rectangle2D bounds;
  Paint paint;

  FilledRegion(SeriesInfo seriesInfo, Rectangle2D bounds, Paint paint) {
    this.seriesInfo = seriesInfo;
    this.bounds = bounds;
    this.paint = paint;
  }

  FilledRegion(BarInfo barInfo, Rectangle2D bounds, Paint paint) {
    this.barInfo = barInfo;
    this.bounds = bounds;
    this.paint = paint;
  }

  /**
   * Uses the same enabled checks as draw, so a disabled owner's region is neither painted nor hit.
   */
  boolean hitTest(Point2D p) {
    if (seriesInfo != null && !seriesInfo.isEnabled()) return false;
    if (barInfo != null && !barInfo.isEnabled()) return false;
    return bounds.contains(p);
  }

  void draw(FXGraphics2D g, ChartContext ctx) {
    if (seriesInfo != null && !seriesInfo.isEnabled()) return;
    if (barInfo != null && !barInfo.isEnabled()) return;
    g.setPaint(paint);
    g.fill(bounds);
  }
}
