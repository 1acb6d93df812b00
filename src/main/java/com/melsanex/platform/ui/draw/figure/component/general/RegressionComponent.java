/*
 * Fits a least-squares line to the closing prices of the bars between the drawing's first and last
 * times, and draws it. With channel on, it also draws an upper and a lower line at the largest
 * deviation. fit works in bar-index and price space, using the time axis's bar list. createShape
 * maps the result to the screen with context.yFor and stretches it to the right edge when
 * extended.
 */
package com.melsanex.platform.ui.draw.figure.component.general;

import com.melsanex.platform.sdk.common.Defaults;
import com.melsanex.platform.sdk.common.desc.BooleanDescriptor;
import com.melsanex.platform.ui.draw.figure.component.ComponentContext;
import com.melsanex.platform.ui.draw.figure.component.ComponentDescriptorBase;
import com.melsanex.platform.ui.draw.figure.component.ComponentGroup;
import com.melsanex.platform.ui.draw.figure.component.ComponentRenderer;
import com.melsanex.platform.ui.draw.graph.GraphContext;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.List;

import bars.ChartBar;

/** The least-squares line of the closes of the bars between two times, and its channel. */
public class RegressionComponent extends ComponentDescriptorBase {
  public RegressionComponent(String id) {
    super(id, ComponentGroup.REGRESSION);
  }

  @Override
  public void defineSettings(Defaults defaults) {
    // Both flags default from the id: channel for ids containing channel, and extended for ids
    // beginning with ext.
    LineComponent.drawingTab(settings, defaults).add("", new BooleanDescriptor("channel", "LBL_CHANNEL", getId().contains("channel")),
        new BooleanDescriptor("extended", "LBL_EXTEND", getId().startsWith("ext")));
  }

  @Override
  public ComponentRenderer createRenderer(ComponentContext ctx, GraphContext gc) {
    return new ComponentRenderer(ctx, gc) {
      /** Slope and intercept of close against bar index over the bars between the points, and the largest distance. */
      double[] fit() {
        // x is the bar's index in this list, not its time.
        List<ChartBar> bars = context.getTimeAxis().getBars();
        // These are the times of the first and last points in either order; element 0 of a point
        // is its time.
        long t0 = (long) Math.min(points.get(0)[0], points.get(points.size() - 1)[0]), t1 = (long) Math.max(points.get(0)[0], points.get(points.size() - 1)[0]);
        double n = 0, sx = 0, sy = 0, sxx = 0, sxy = 0;
        for (int i = 0; i < bars.size(); i++) {
          // Only bars whose start time lies in [t0, t1], inclusive, are counted.
          if (bars.get(i).getStartTime() < t0 || bars.get(i).getStartTime() > t1) continue;
          double y = bars.get(i).getClose();
          n++; sx += i; sy += y; sxx += (double) i * i; sxy += i * y;
        }
        // Fewer than two bars give no line, and createShape then falls back to the base shape.
        if (n < 2) return null;
        // m = (n·Σxy − Σx·Σy)/(n·Σx² − (Σx)²) and c = (Σy − m·Σx)/n. For example, closes 10, 12
        // and 14 at indexes 0, 1 and 2 give m = 2 and c = 10.
        double m = (n * sxy - sx * sy) / (n * sxx - sx * sx), c = (sy - m * sx) / n, dev = 0;
        for (int i = 0; i < bars.size(); i++)
          if (bars.get(i).getStartTime() >= t0 && bars.get(i).getStartTime() <= t1) dev = Math.max(dev, Math.abs(bars.get(i).getClose() - (m * i + c)));
        // Elements 3 and 4 are the list indexes of the bars found at t0 and t1, the indexes at
        // which the line's ends are evaluated.
        return new double[]{m, c, dev, bars.indexOf(context.getTimeAxis().findBar(t0)), bars.indexOf(context.getTimeAxis().findBar(t1))};
      }

      @Override
      protected Shape createShape(List<Point2D> pts) {
        // The fit needs two stored points.
        double[] f = points.size() < 2 ? null : fit();
        if (f == null) return super.createShape(pts);
        double x0 = Math.min(pts.get(0).getX(), pts.get(pts.size() - 1).getX()), x1 = Math.max(pts.get(0).getX(), pts.get(pts.size() - 1).getX());
        double i1 = f[4], bw = context.getTimeAxis().getBarSpacing();
        // Extended moves the end index on by the screen distance to the right edge, counted in
        // bars: 200 units at 10 per bar adds 20. The line then ends at the edge.
        if (settings.getBoolean("extended")) { i1 += (context.getBounds().getMaxX() - x1) / bw; x1 = context.getBounds().getMaxX(); }
        Path2D p = new Path2D.Double();
        // Price offsets of 0, +dev and -dev give the middle line and the channel lines. Each is
        // evaluated at the start and end indexes and converted with yFor.
        for (double off : settings.getBoolean("channel") ? new double[]{0, f[2], -f[2]} : new double[]{0})
          p.append(new Line2D.Double(x0, context.yFor(f[0] * f[3] + f[1] + off), x1, context.yFor(f[0] * i1 + f[1] + off)), false);
        return p;
      }
    };
  }
}
