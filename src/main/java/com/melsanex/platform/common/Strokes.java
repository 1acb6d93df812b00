/*
 * Gives shared solid and dashed strokes for chart lines.
 */
package com.melsanex.platform.common;

import java.awt.BasicStroke;
import java.awt.Stroke;

/** Line strokes of the chart. */
public class Strokes
{
  public static final Stroke SOLID_LINE = new BasicStroke(1f);
  public static final Stroke SOLID_LINE_3PT = new BasicStroke(3f);
  public static final Stroke DASH_LINE = dashed(1f, 4f);
  public static final Stroke DASH_LINE_1 = dashed(1f, 3f);
  public static final Stroke DASH_LINE_2 = dashed(2f, 3f);

  private static Stroke dashed(float width, float dash)
  {
    // Dash and gap are equal, so DASH_LINE draws 4 units then skips 4; 10 is BasicStroke's usual
    // miter limit.
    return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{dash, dash}, 0f);
  }
}
