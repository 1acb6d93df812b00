package com.melsanex.platform.ui.draw.figure.component.general;

import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.ui.draw.figure.component.ComponentRenderer;
import com.melsanex.platform.ui.draw.graph.GraphContext;
import com.melsanex.platform.ui.draw6.component.ComponentData;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;

/** Fibonacci ratios between two points: retracement or extension lines, circles, fan and arcs. */
public class FibComponent extends ComponentRenderer {
  static final double[] RATIOS = {0, 0.236, 0.382, 0.5, 0.618, 0.786, 1};
  static final double[] EXT = {1.272, 1.618, 2.618};

  public FibComponent(GraphContext context, ComponentData data) {
    super(context, data);
    String id = data.getId();
    settings.set("retracement", !id.equals("fib_extension"));
    settings.set("extension", id.equals("fib_extension"));
    settings.set("circles", id.equals("fib_circle"));
    settings.set("fan", id.equals("fib_fan"));
    settings.set("arcs", id.equals("fib_arc"));
    settings.set("showLabels", true);
    settings.set("showPrice", true);
  }

  private double[] ratios() {
    if (!settings.getBoolean("extension")) return RATIOS;
    double[] r = java.util.Arrays.copyOf(RATIOS, RATIOS.length + EXT.length);
    System.arraycopy(EXT, 0, r, RATIOS.length, EXT.length);
    return r;
  }

  @Override
  protected Shape createShape(List<Point2D> pts) {
    Path2D p = new Path2D.Double();
    Point2D a = pts.get(0), b = pts.size() > 1 ? pts.get(1) : a;
    double dx = b.getX() - a.getX(), dy = b.getY() - a.getY(), len = a.distance(b);
    p.append(LineComponent.line(a.getX(), a.getY(), b.getX(), b.getY()), false);
    for (double r : ratios()) {
      double y = b.getY() - dy * r;
      if (settings.getBoolean("retracement") || settings.getBoolean("extension")) p.append(LineComponent.line(Math.min(a.getX(), b.getX()), y, Math.max(a.getX(), b.getX()) + 40, y), false);
      if (r == 0) continue;
      if (settings.getBoolean("fan")) p.append(LineComponent.line(a.getX(), a.getY(), a.getX() + dx * 3, a.getY() + (y - a.getY()) * 3), false);
      if (settings.getBoolean("circles")) p.append(new Ellipse2D.Double(a.getX() - len * r, a.getY() - len * r, 2 * len * r, 2 * len * r), false);
      if (settings.getBoolean("arcs")) p.append(new Arc2D.Double(b.getX() - len * r, b.getY() - len * r, 2 * len * r, 2 * len * r, dy > 0 ? 0 : 180, 180, Arc2D.OPEN), false);
    }
    return p;
  }

  @Override
  protected void drawExtra(FXGraphics2D g, List<Point2D> pts) {
    if (pts.size() < 2 || !settings.getBoolean("showLabels")) return;
    Point2D a = pts.get(0), b = pts.get(1);
    for (double r : ratios()) {
      double y = b.getY() - (b.getY() - a.getY()) * r;
      String s = String.format("%.3f", r) + (settings.getBoolean("showPrice") ? "  " + context.getPriceScale().format(context.getPriceScale().toPrice(y)) : "");
      g.drawString(s, (float) Math.max(a.getX(), b.getX()) + 4, (float) y - 2);
    }
  }

  @Override
  public boolean canFlip() { return points.size() == 2; }

  /** Swaps the two points: the ratios then run the other way. */
  @Override
  public void flip() {
    java.util.Collections.swap(points, 0, 1);
  }
}
