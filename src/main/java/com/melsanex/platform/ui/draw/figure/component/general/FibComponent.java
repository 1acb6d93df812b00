/*
 * Draws Fibonacci levels between two anchor points as one combined shape, plus a text label for
 * each ratio. defineSettings builds the shared drawing tab and switches on by default the style
 * that matches the id, so one class serves the retracement, extension, circle, fan and arc tools.
 * createShape and drawExtra both walk the list from ratios(), so each label lines up with its
 * level. flip swaps the two anchors, so every level is then measured from the other end.
 */
package com.melsanex.platform.ui.draw.figure.component.general;

import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.sdk.common.Defaults;
import com.melsanex.platform.sdk.common.desc.BooleanDescriptor;
import com.melsanex.platform.ui.draw.figure.component.ComponentContext;
import com.melsanex.platform.ui.draw.figure.component.ComponentDescriptorBase;
import com.melsanex.platform.ui.draw.figure.component.ComponentGroup;
import com.melsanex.platform.ui.draw.figure.component.ComponentRenderer;
import com.melsanex.platform.ui.draw.graph.GraphContext;
import com.melsanex.platform.sdk.common.desc.EnabledDependency;

import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.List;

/** Fibonacci ratios between two points: retracement or extension lines, circles, fan and arcs. */
public class FibComponent extends ComponentDescriptorBase {
  /**
   * Levels are measured from the second point toward the first: 0 sits on the second point's price
   * and 1 on the first's.
   */
  static final double[] RATIOS = {0, 0.236, 0.382, 0.5, 0.618, 0.786, 1};
  /**
   * These are appended after RATIOS only while extension is on. Values above 1 put levels beyond
   * the first point.
   */
  static final double[] EXT = {1.272, 1.618, 2.618};

  public FibComponent(String id) {
    super(id, ComponentGroup.FIBONACCI);
  }

  @Override
  public void defineSettings(Defaults defaults) {
    String id = getId();
    // Each style flag defaults to true only for its matching id. Retracement is on for every id
    // except fib_extension, so fib_circle starts with both level lines and circles.
    LineComponent.drawingTab(settings, defaults).add("", new BooleanDescriptor("retracement", "LBL_RATIO_RETRACEMENT", !id.equals("fib_extension")),
        new BooleanDescriptor("extension", "LBL_RATIO_EXTENSION", id.equals("fib_extension")),
        new BooleanDescriptor("circles", "LBL_RATIO_CIRCLE", id.equals("fib_circle")), new BooleanDescriptor("fan", "LBL_RATIO_FAN", id.equals("fib_fan")),
        new BooleanDescriptor("arcs", "LBL_RATIO_ARC", id.equals("fib_arc")), new BooleanDescriptor("showLabels", "LBL_SHOW_LABELS", true),
        new BooleanDescriptor("showPrice", "LBL_SHOW_RATIO_PRICE", true));
    // Ties showPrice to showLabels. drawExtra returns before reading showPrice when labels are
    // off.
    settings.addDependency(new EnabledDependency("showLabels", "showPrice"));
  }

  @Override
  public ComponentRenderer createRenderer(ComponentContext ctx, GraphContext gc) {
    return new ComponentRenderer(ctx, gc) {
      // With extension off, this returns the shared RATIOS array itself. Otherwise it returns a
      // new array of 10 values, RATIOS followed by EXT.
      private double[] ratios() {
        if (!settings.getBoolean("extension")) return RATIOS;
        double[] r = java.util.Arrays.copyOf(RATIOS, RATIOS.length + EXT.length);
        System.arraycopy(EXT, 0, r, RATIOS.length, EXT.length);
        return r;
      }

      @Override
      protected Shape createShape(List<Point2D> pts) {
        Path2D p = new Path2D.Double();
        // With a single point, b is a, so dx, dy and len are 0 and every level collapses onto a's
        // price.
        Point2D a = pts.get(0), b = pts.size() > 1 ? pts.get(1) : a;
        double dx = b.getX() - a.getX(), dy = b.getY() - a.getY(), len = a.distance(b);
        // The trend line between the anchors is always part of the shape, whatever styles are on.
        p.append(new Line2D.Double(a.getX(), a.getY(), b.getX(), b.getY()), false);
        for (double r : ratios()) {
          double y = b.getY() - dy * r;
          // Each level runs from the leftmost anchor to 40 units past the rightmost one, and is
          // drawn for either retracement or extension.
          if (settings.getBoolean("retracement") || settings.getBoolean("extension")) p.append(new Line2D.Double(Math.min(a.getX(), b.getX()), y, Math.max(a.getX(), b.getX()) + 40, y), false);
          // At ratio 0 a circle or arc would have radius 0 and the fan ray would run through b
          // along the trend line, so only the level line is drawn.
          if (r == 0) continue;
          // The fan ray starts at a and passes the point at b's x on the level, then runs on to
          // three times that offset. For example, a=(0,0), b=(100,-100) and r=0.5 give y=-50 and a
          // ray ending at (300,-150).
          if (settings.getBoolean("fan")) p.append(new Line2D.Double(a.getX(), a.getY(), a.getX() + dx * 3, a.getY() + (y - a.getY()) * 3), false);
          // The circle is centred on a with radius len*r, so the r=1 circle passes through b.
          if (settings.getBoolean("circles")) p.append(new Ellipse2D.Double(a.getX() - len * r, a.getY() - len * r, 2 * len * r, 2 * len * r), false);
          // This is a half circle centred on b with radius len*r. In Arc2D's convention, start 0
          // with extent 180 is the upper half on screen and start 180 the lower half, so the sign
          // of dy picks the half that faces a.
          if (settings.getBoolean("arcs")) p.append(new Arc2D.Double(b.getX() - len * r, b.getY() - len * r, 2 * len * r, 2 * len * r, dy > 0 ? 0 : 180, 180, Arc2D.OPEN), false);
        }
        return p;
      }

      @Override
      protected void drawExtra(FXGraphics2D g, List<Point2D> pts) {
        // Labels need both anchors; with one point nothing is drawn.
        if (pts.size() < 2 || !settings.getBoolean("showLabels")) return;
        Point2D a = pts.get(0), b = pts.get(1);
        for (double r : ratios()) {
          // This uses the same level formula as createShape, so each label sits on its line.
          double y = b.getY() - (b.getY() - a.getY()) * r;
          // The ratio is shown to three decimals, so 1 shows as 1.000. It is optionally followed
          // by the price that the level's y maps to on the price scale.
          String s = String.format("%.3f", r) + (settings.getBoolean("showPrice") ? "  " + context.getPriceScale().format(context.getPriceScale().toPrice(y)) : "");
          // The label is placed 4 units right of the rightmost anchor and 2 above the line, inside
          // the 40 units by which the level lines overrun that anchor.
          g.drawString(s, (float) Math.max(a.getX(), b.getX()) + 4, (float) y - 2);
        }
      }

      @Override
      public boolean canFlip() { return points.size() == 2; }

      /** Swaps the two points: the ratios then run the other way. */
      @Override
      public void flip() {
        // After the swap, ratio 0 lands on the old first point's price and ratio 1 on the old
        // second's.
        java.util.Collections.swap(points, 0, 1);
      }
    };
  }
}
