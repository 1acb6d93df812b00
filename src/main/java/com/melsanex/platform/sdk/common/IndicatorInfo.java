package com.melsanex.platform.sdk.common;

import java.awt.Color;

/** One price indicator of a chart: the ticker value it tracks (for example "bid", "high") and its line colour. */
public class IndicatorInfo
{
  private final String id;
  private final Color lineColor;
  private final boolean enabled;

  public IndicatorInfo(String id, Color lineColor, boolean enabled)
  {
    this.id = id;
    this.lineColor = lineColor;
    this.enabled = enabled;
  }

  public String getId()
  {
    return id;
  }

  public Color getLineColor()
  {
    return lineColor;
  }

  public boolean isEnabled()
  {
    return enabled;
  }
}
