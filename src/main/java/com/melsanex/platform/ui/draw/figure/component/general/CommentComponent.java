package com.melsanex.platform.ui.draw.figure.component.general;

import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.ui.draw.figure.component.ComponentRenderer;
import com.melsanex.platform.ui.draw.graph.GraphContext;
import com.melsanex.platform.ui.draw6.component.ComponentData;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import java.awt.Font;

/** Commentary text (comment and note): text in a box at one point. */
public class CommentComponent extends ComponentRenderer {
  public CommentComponent(GraphContext context, ComponentData data) {
    super(context, data);
    settings.set("text", data.getName());
    settings.set("textColor", 0xff202020);
    settings.set("fillColor", data.getId().equals("note") ? 0xfff7e27a : 0xffdde8ff);
    settings.set("font", Font.SANS_SERIF);
    settings.set("fontSize", 12.0);
    for (String a : new String[]{"bold", "italic", "underline", "textAlignHCenter", "textAlignRight"}) settings.set(a, false);
    settings.set("textAlignLeft", true);
  }

  private Font font() {
    int style = (settings.getBoolean("bold") ? Font.BOLD : 0) | (settings.getBoolean("italic") ? Font.ITALIC : 0);
    return new Font((String) settings.get("font"), style, (int) settings.getDouble("fontSize", 12));
  }

  private String[] lines() {
    return String.valueOf(settings.get("text")).split("\n");
  }

  @Override
  protected Shape createShape(List<Point2D> pts) {
    java.awt.FontMetrics fm = new java.awt.Canvas().getFontMetrics(font());
    int w = 0;
    for (String l : lines()) w = Math.max(w, fm.stringWidth(l));
    return new Rectangle2D.Double(pts.get(0).getX(), pts.get(0).getY(), w + 12, lines().length * fm.getHeight() + 8);
  }

  @Override
  protected void drawExtra(FXGraphics2D g, List<Point2D> pts) {
    Rectangle2D r = createShape(pts).getBounds2D();
    g.setFont(font());
    g.setColor(color("textColor"));
    java.awt.FontMetrics fm = g.getFontMetrics();
    double y = r.getY() + 4 + fm.getAscent();
    for (String l : lines()) {
      int w = fm.stringWidth(l);
      double x = settings.getBoolean("textAlignRight") ? r.getMaxX() - 6 - w : settings.getBoolean("textAlignHCenter") ? r.getCenterX() - w / 2.0 : r.getX() + 6;
      g.drawString(l, (float) x, (float) y);
      if (settings.getBoolean("underline")) g.draw(LineComponent.line(x, y + 2, x + w, y + 2));
      y += fm.getHeight();
    }
  }
}
