/*
 * Builds marker shapes for the chart in a fixed upright frame with the tip at the origin; place
 * then rotates each shape by the orientation and moves the tip to x, y.
 */
package com.melsanex.platform.common;

import com.melsanex.common.Enums.Orientation;

import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;

/** Shapes and formats of the chart markers. */
public class ChartUtil
{
  // A whole number with thousands separators: 12000 gives "12,000".
  public static String formatWhole(long value)
  {
    return Formats.formatVolume(value);
  }

  /**
   * Arrow with its tip at x, y pointing in orientation: a head headLength long and
   * shaftHalfWidth + headLength/2 wide each side, then a shaft shaftLength long and
   * shaftHalfWidth wide each side.
   */
  public static Path2D createArrow(Orientation orientation, double x, double y, double shaftHalfWidth, double shaftLength, double headLength)
  {
    // Example: shaftHalfWidth 2, shaftLength 10 and headLength 6 give hw 5 and the points 0,0;
    // 5,6; 2,6; 2,16; -2,16; -2,6; -5,6, with the body below the tip.
    double hw = shaftHalfWidth + headLength / 2;
    // built pointing up with the tip at 0,0, then turned and moved to x, y
    Path2D p = new Path2D.Double();
    p.moveTo(0, 0);
    p.lineTo(hw, headLength);
    p.lineTo(shaftHalfWidth, headLength);
    p.lineTo(shaftHalfWidth, headLength + shaftLength);
    p.lineTo(-shaftHalfWidth, headLength + shaftLength);
    p.lineTo(-shaftHalfWidth, headLength);
    p.lineTo(-hw, headLength);
    p.closePath();
    return place(p, orientation, x, y);
  }

  /** Small triangle with its tip at x, y pointing in orientation: left and right half-widths, length. */
  public static Path2D createPointer(Orientation orientation, double x, double y, double left, double right, double length)
  {
    Path2D p = new Path2D.Double();
    p.moveTo(0, 0);
    p.lineTo(right, length);
    p.lineTo(-left, length);
    p.closePath();
    return place(p, orientation, x, y);
  }

  private static Path2D place(Path2D p, Orientation orientation, double x, double y)
  {
    // A switch expression must cover every Orientation constant, so a new constant needs a case
    // here.
    double angle = switch (orientation) {
      case UP -> 0;
      case RIGHT -> Math.PI / 2;
      case DOWN -> Math.PI;
      case LEFT -> -Math.PI / 2;
    };
    AffineTransform t = AffineTransform.getTranslateInstance(x, y);
    // With the rotation added after the translation, points turn about the tip first and then
    // move. Angles run clockwise on screen because y grows downward, so RIGHT puts the body to the
    // left of the tip.
    t.rotate(angle);
    p.transform(t);
    return p;
  }
}
