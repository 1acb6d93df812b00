/*
 * A labeled box item for one canvas overlay, placed with its top left corner at location. Layout
 * sizes the box to the overlay's name, and draw fills it, outlines it and writes the name inside.
 */
package com.melsanex.platform.ui.draw.graph;

import canvas.Overlay;
import fonts.FontSettings;
import items.GraphItem;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.util.FXGraphics2D;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * The pane of one overlay of the canvas, stacked under the instrument label of the price graph;
 * location is its top left corner. It shows the overlay's name in a box.
 */
public class OverlayGraph extends GraphItem {
  /**
   * Starts at (0, 0); nothing in this class moves it.
   */
  Point2D location = new Point2D.Double();
  private final Overlay overlay;

  public OverlayGraph(GraphContext context, Overlay overlay, PriceGraph graph) {
    super(context);
    this.overlay = overlay;
  }

  @Override
  public void computeLayout() {
    double w = UIUtil.getTextWidth(overlay.getName(), FontSettings.getLabelFont());
    // 5 px of padding on each side of the text and a fixed height of 18 px; for example, a 60 px
    // name gives a 70 by 18 box.
    setBounds(new Rectangle2D.Double(location.getX(), location.getY(), w + 10, 18));
  }

  @Override
  public void draw(FXGraphics2D g) {
    // A light gray fill, slightly translucent (alpha 220 of 255).
    g.setColor(new Color(240, 240, 240, 220));
    g.fill(bounds);
    g.setColor(Color.GRAY);
    g.draw(bounds);
    g.setFont(FontSettings.getLabelFont());
    g.setColor(context.getViewModel().getDefaults().getTextColor());
    // Baseline 5 px above the bottom edge, matching the 5 px left padding.
    g.drawString(overlay.getName(), (float)bounds.getX() + 5, (float)bounds.getMaxY() - 5);
  }
}
