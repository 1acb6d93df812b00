/*
 * A series look that adds how the line is drawn: as a path or as points, its shading, and its
 * point shape and size. The short constructor gives an unshaded path whose point style is small
 * circles.
 */
package com.melsanex.platform.sdk.common;

import java.awt.Color;

/** A study line: drawn as a path or as points, optionally shaded. */
public class PathInfo extends SeriesInfo
{
  private final Enums.PathType type;
  private final Enums.ShadeType shadeType;
  private final Enums.PointType pointType;
  private final Enums.PointSize pointSize;

  public PathInfo(Color color, float width, boolean enabled)
  {
    this(color, width, enabled, Enums.PathType.PATH, Enums.ShadeType.NONE, Enums.PointType.CIRCLE, Enums.PointSize.SMALL);
  }

  public PathInfo(Color color, float width, boolean enabled, Enums.PathType type, Enums.ShadeType shadeType, Enums.PointType pointType, Enums.PointSize pointSize)
  {
    super(color, width, enabled);
    this.type = type;
    this.shadeType = shadeType;
    this.pointType = pointType;
    this.pointSize = pointSize;
  }

  public Enums.PathType getType()
  {
    return type;
  }

  public Enums.ShadeType getShadeType()
  {
    return shadeType;
  }

  public Enums.PointType getPointType()
  {
    return pointType;
  }

  public Enums.PointSize getPointSize()
  {
    return pointSize;
  }
}
