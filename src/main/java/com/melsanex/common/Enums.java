/*
 * Groups small enums for icons, orientation and text label layout. The icons create or draw only
 * blank frames of the requested size.
 */
package com.melsanex.common;

import javafx.scene.Node;
import javafx.scene.layout.Region;

public class Enums
{
  /** Icons are blank placeholders of their size: no art ships with the program. */
  public enum Icon
  {
    KEY, WARNING, NO_ICON, NEW_DOCUMENT, SHORTCUT, DELETE, SEARCH, GEAR, TOOLS, PLUS, PENCIL, ARROW_RIGHT, ARROW_LEFT, ARROW_UP, ARROW_DOWN, PROFILE;

    /** A blank region of the size, scaled by the user's window font icon size. */
    public Node getGraphic(int size)
    {
      // The size is scaled and rounded: 16 with a scale of 1.25 gives a 20 by 20 region.
      size = (int)Math.round(size * fonts.FontSettings.getWindowFontIconSize().getScale());
      Region r = new Region();
      r.setMinSize(size, size);
      r.setPrefSize(size, size);
      return r;
    }

    /**
     * The colour is ignored; the result is the same blank region that getGraphic returns.
     */
    public Node getTintedGraphic(int size, java.awt.Color color)
    {
      return getGraphic(size);
    }

    // A placeholder frame of the icon's size, in the colour.
    public void paint(java.awt.Graphics2D g, double x, double y, double size, java.awt.Color color)
    {
      // NO_ICON paints nothing; the other icons draw an outlined square with corner arcs of 3.
      if (this == NO_ICON) return;
      g.setColor(color);
      g.draw(new java.awt.geom.RoundRectangle2D.Double(x, y, size, size, 3, 3));
    }
  }

  public enum Orientation
  {
    UP, DOWN, LEFT, RIGHT
  }

  /** Text label layout: alignment inside the label box and the outline around it. */
  public static class Text
  {
    public enum Align
    {
      HCENTER, VCENTER
    }

    public enum Outline
    {
      CIRCLE, ROUNDED
    }
  }
}
