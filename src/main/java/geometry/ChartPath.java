/*
 * Collects chart points into a Path2D and a parallel list of points, so a caller can both draw the
 * shape and read the points. moveTo sets the start, whose y is the shade baseline. getShape works
 * on a clone, so closing a shade never alters the path still being built.
 */
package geometry;

import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/** A path of chart points; a shade path closes back to the baseline it started on. */
public class ChartPath {
  private final Path2D.Double path = new Path2D.Double();
  private final List<Point2D> points = new ArrayList<>();
  private Point2D start;
  private boolean shade, shadeAbove;
  private Paint paint;

  public void moveTo(double x, double y) {
    path.moveTo(x, y);
    start = new Point2D.Double(x, y);
    points.add(start);
  }

  public void lineTo(double x, double y) {
    path.lineTo(x, y);
    points.add(new Point2D.Double(x, y));
  }

  // Only a shade path is given a side; it is then closed back to its baseline
  public void setShadeAbove(boolean b) {
    shade = true;
    shadeAbove = b;
  }

  public boolean isShadeAbove() { return shadeAbove; }

  public Paint getPaint() { return paint; }

  public void setPaint(Paint p) { paint = p; }

  public List<Point2D> getPoints() { return points; }

  public Shape getShape() {
    Path2D.Double p = (Path2D.Double) path.clone();
    if (shade) {
      // Drops from the last point to the start's y, then closePath returns to the start, which
      // encloses the area between the line and the baseline.
      p.lineTo(points.getLast().getX(), start.getY());
      p.closePath();
    }
    return p;
  }
}
