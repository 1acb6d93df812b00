/*
 * The base look of a study output: colour, width and flag, turned into a new solid stroke on each
 * call.
 */
package com.melsanex.platform.sdk.common;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

/** The look of one output series of a study: colour, line width, on or off. */
public class SeriesInfo extends BaseInfo
{
  private final Color color;
  private final float width;

  public SeriesInfo(Color color, float width, boolean enabled)
  {
    super(enabled);
    this.color = color;
    this.width = width;
  }

  public Color getColor()
  {
    return color;
  }

  public Stroke getStroke()
  {
    return new BasicStroke(width);
  }

  // A selected series is drawn 2 px wider
  public Stroke getSelectedStroke()
  {
    // For example, width 1 gives a 3 px stroke.
    return new BasicStroke(width + 2);
  }
}
