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

/** The line drawings (line, extended, horizontal and vertical lines). */
public class LineComponent extends ComponentRenderer {
  public LineComponent(GraphContext context, ComponentData data) {
    super(context, data);
    settings.set("extended", data.getId().startsWith("ext"));
    if (getPointCount() == 2) settings.set("extendLeft", false);
  }

  @Override
  protected Shape createShape(List<Point2D> pts) {
    Rectangle2D r = context.getBounds();
    Point2D a = pts.get(0), b = pts.size() > 1 ? pts.get(1) : a;
    boolean ext = settings.getBoolean("extended");
    if (getId().contains("horizontal_line")) return line(ext ? r.getMinX() : a.getX(), a.getY(), r.getMaxX(), a.getY());
    if (getId().contains("vertical_line")) return line(a.getX(), ext ? r.getMinY() : a.getY() - 40, a.getX(), r.getMaxY());
    if (a.distance(b) < 1) return line(a.getX(), a.getY(), b.getX(), b.getY());
    // extended: on past the second point to the edge (and before the first with extendLeft)
    double k = 4 * Math.max(r.getWidth(), r.getHeight()) / a.distance(b), dx = b.getX() - a.getX(), dy = b.getY() - a.getY();
    double x0 = settings.getBoolean("extendLeft") ? a.getX() - dx * k : a.getX(), y0 = settings.getBoolean("extendLeft") ? a.getY() - dy * k : a.getY();
    return ext ? line(x0, y0, b.getX() + dx * k, b.getY() + dy * k) : line(x0, y0, b.getX(), b.getY());
  }

  static Path2D line(double x1, double y1, double x2, double y2) {
    Path2D p = new Path2D.Double();
    p.moveTo(x1, y1);
    p.lineTo(x2, y2);
    return p;
  }
}
