/*
 * Adds double-precision drawing helpers to the jfree FXGraphics2D, which paints java.awt shapes
 * onto a JavaFX GraphicsContext. Each helper builds a java.awt.geom shape from its arguments and
 * passes it to the inherited draw or fill, so the stroke, paint and transform already set on the
 * graphics apply to it.
 */
package com.melsanex.common.ui.util;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javafx.scene.canvas.GraphicsContext;

/** Graphics2D on a JavaFX canvas, with the short drawing helpers the chart calls. */
public class FXGraphics2D extends org.jfree.fx.FXGraphics2D
{
  public FXGraphics2D(GraphicsContext gc)
  {
    super(gc);
  }

  // line
  public void drawLine(Point2D p1, Point2D p2)
  {
    draw(new Line2D.Double(p1, p2));
  }

  public void drawRoundRectangle(double x, double y, double w, double h, double arcW, double arcH)
  {
    draw(new RoundRectangle2D.Double(x, y, w, h, arcW, arcH));
  }

  public void fillRoundRectangle(double x, double y, double w, double h, double arcW, double arcH)
  {
    fill(new RoundRectangle2D.Double(x, y, w, h, arcW, arcH));
  }

  // text at the baseline x, y
  public void drawText(String s, double x, double y)
  {
    // drawString takes floats, so the coordinates lose precision beyond what a float holds.
    drawString(s, (float)x, (float)y);
  }

  public void fillRect(double x, double y, double w, double h)
  {
    fill(new Rectangle2D.Double(x, y, w, h));
  }

  public void fillRectangle(double x, double y, double w, double h) { fillRect(x, y, w, h); }

  public void drawRectangle(double x, double y, double w, double h) { drawRect(x, y, w, h); }

  /**
   * Overloads the int drawRect of Graphics; calls with double arguments land here and keep
   * fractions such as 10.5.
   */
  public void drawRect(double x, double y, double w, double h)
  {
    draw(new Rectangle2D.Double(x, y, w, h));
  }

  public void drawLine(double x1, double y1, double x2, double y2)
  {
    draw(new Line2D.Double(x1, y1, x2, y2));
  }

  public void drawOval(double x, double y, double w, double h)
  {
    draw(new java.awt.geom.Ellipse2D.Double(x, y, w, h));
  }
}
