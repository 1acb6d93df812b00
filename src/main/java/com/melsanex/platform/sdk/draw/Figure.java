/*
 * Base of chart figures: subclasses must supply hit testing and drawing, while by default a figure
 * is always visible, does nothing in layout and shows no popup.
 */
package com.melsanex.platform.sdk.draw;

import com.melsanex.platform.sdk.common.DrawContext;

import java.awt.Graphics2D;

/** Something a study draws on the chart; layout runs before draw and contains. */
public abstract class Figure
{
  public boolean isVisible(DrawContext ctx)
  {
    return true;
  }

  public void layout(DrawContext ctx)
  {
  }

  public abstract boolean contains(double x, double y, DrawContext ctx);

  public String getPopupMessage(double x, double y, DrawContext ctx)
  {
    return null;
  }

  public abstract void draw(Graphics2D g, DrawContext ctx);
}
