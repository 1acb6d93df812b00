/*
 * Defines the commentary text drawings, a comment and a note, each placed at one point. Its
 * settings hold the text, font, style flags and fill colour, plus alignment flags added with
 * addInvisible. The renderer sizes a box from the text's font metrics and paints the lines inside
 * it, aligned left, centre or right.
 */
package com.melsanex.platform.ui.draw.figure.component.general;

import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.sdk.common.Defaults;
import com.melsanex.platform.sdk.common.desc.BooleanDescriptor;
import com.melsanex.platform.ui.draw.figure.component.ComponentContext;
import com.melsanex.platform.ui.draw.figure.component.ComponentDescriptorBase;
import com.melsanex.platform.ui.draw.figure.component.ComponentGroup;
import com.melsanex.platform.ui.draw.figure.component.ComponentRenderer;
import com.melsanex.platform.ui.draw.graph.GraphContext;
import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.desc.ColorDescriptor;
import com.melsanex.platform.sdk.common.desc.FontDescriptor;
import com.melsanex.platform.sdk.common.desc.FontValue;
import com.melsanex.platform.sdk.common.desc.SettingDescriptor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/** Commentary text (comment and note): text in a box at one point. */
public class CommentComponent extends ComponentDescriptorBase {
  public CommentComponent(String id) {
    super(id, ComponentGroup.COMMENTARY);
  }

  @Override
  public int getPoints() { return 1; }

  @Override
  public void defineSettings(Defaults defaults) {
    // The default text is the kind's display name, and the id "note" gets a different default fill
    // colour from the others.
    LineComponent.drawingTab(settings, defaults).add("", new SettingDescriptor("text", "LBL_TEXT", getName()),
        new FontDescriptor("font", "LBL_FONT", new FontValue(defaults.getFont(), new Color(0x202020), true), true, false, "", false),
        new BooleanDescriptor("bold", "LBL_BOLD", false), new BooleanDescriptor("italic", "LBL_ITALIC", false),
        new BooleanDescriptor("underline", "LBL_UNDERLINE", false),
        new ColorDescriptor("fillColor", "LBL_FILL_COLOR", new ColorInfo(new Color(getId().equals("note") ? 0xf7e27a : 0xdde8ff)), true));
    // Only textAlignLeft starts on, and each flag uses its own key as its name.
    for (String a : new String[]{"textAlignLeft", "textAlignHCenter", "textAlignRight"}) settings.addInvisible(new BooleanDescriptor(a, a, a.endsWith("Left")));
  }

  @Override
  public ComponentRenderer createRenderer(ComponentContext ctx, GraphContext gc) {
    return new ComponentRenderer(ctx, gc) {
      private Font font() {
        // Bold and italic are combined into one AWT style; underline is drawn as a separate line
        // instead.
        int style = (settings.getBoolean("bold") ? Font.BOLD : 0) | (settings.getBoolean("italic") ? Font.ITALIC : 0);
        return ((FontValue) settings.get("font")).getFont().deriveFont(style);
      }

      private String[] lines() {
        // The text is split on newlines. An empty text still gives one empty line, so the box
        // keeps one line's height.
        return String.valueOf((Object) settings.get("text")).split("\n");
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
        g.setColor(((FontValue) settings.get("font")).getColor());
        java.awt.FontMetrics fm = g.getFontMetrics();
        // The first baseline sits 4 pixels below the top plus one ascent.
        double y = r.getY() + 4 + fm.getAscent();
        for (String l : lines()) {
          int w = fm.stringWidth(l);
          // If more than one flag is on, right wins over centre and centre over left. The 6-pixel
          // inset matches the padding createShape adds.
          double x = settings.getBoolean("textAlignRight") ? r.getMaxX() - 6 - w : settings.getBoolean("textAlignHCenter") ? r.getCenterX() - w / 2.0 : r.getX() + 6;
          g.drawString(l, (float) x, (float) y);
          // The underline runs 2 pixels below the baseline across the line's measured width.
          if (settings.getBoolean("underline")) g.draw(new Line2D.Double(x, y + 2, x + w, y + 2));
          y += fm.getHeight();
        }
      }
    };
  }
}
