/*
 * Draws one-point markers as filled, fully opaque shapes whose size comes from a setting. Markers
 * with a marker_ id also get a white letter or digit drawn inside. Ids starting with ew belong to
 * the wave group but are drawn like the same id without that prefix. createShape picks the outline
 * from the id, and drawExtra adds the character.
 */
package com.melsanex.platform.ui.draw.figure.component.general;

import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.Defaults;
import com.melsanex.platform.sdk.common.desc.ColorDescriptor;
import com.melsanex.platform.sdk.common.desc.DoubleRangeDescriptor;
import com.melsanex.platform.sdk.common.desc.DoubleValue;
import com.melsanex.platform.ui.draw.figure.component.ComponentContext;
import com.melsanex.platform.ui.draw.figure.component.ComponentDescriptorBase;
import com.melsanex.platform.ui.draw.figure.component.ComponentGroup;
import com.melsanex.platform.ui.draw.figure.component.ComponentRenderer;
import com.melsanex.platform.ui.draw.graph.GraphContext;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/** The marker drawings: shapes, arrows and letter markers at one point. */
public class MarkerComponent extends ComponentDescriptorBase {
  public MarkerComponent(String id) {
    // The ew prefix only changes the group; both rendering methods strip it before choosing what
    // to draw.
    super(id, id.startsWith("ew") ? ComponentGroup.WAVES : ComponentGroup.MARKERS);
  }

  @Override
  public int getPoints() { return 1; }

  @Override
  public void defineSettings(Defaults defaults) {
    LineComponent.drawingTab(settings, defaults).add("", new ColorDescriptor("fillColor", "LBL_FILL_COLOR", new ColorInfo(defaults.getLineColor())),
        new DoubleRangeDescriptor("size", "LBL_SIZE", new DoubleValue(14), 4, 99, 1));
  }

  @Override
  public ComponentRenderer createRenderer(ComponentContext ctx, GraphContext gc) {
    return new ComponentRenderer(ctx, gc) {
      @Override
      protected int fillAlpha() { return 255; }

      @Override
      protected Shape createShape(List<Point2D> pts) {
        // s is half the size setting, so 7 at the default of 14; every shape spans 2s.
        double x = pts.get(0).getX(), y = pts.get(0).getY(), s = settings.getDouble("size", 14) / 2;
        String id = getId().replaceFirst("^ew", "");
        // marker_ ids get a circle as the background for their text.
        if (id.startsWith("marker_") || id.startsWith("circle")) return new java.awt.geom.Ellipse2D.Double(x - s, y - s, 2 * s, 2 * s);
        if (id.startsWith("square")) return new Rectangle2D.Double(x - s, y - s, 2 * s, 2 * s);
        Path2D p = new Path2D.Double();
        // Vertices are unit offsets scaled by s. For example, triangle_up at (x, y) with s = 7
        // runs through (x, y-7), (x+7, y+7) and (x-7, y+7). Any id not listed falls back to a
        // diamond.
        double[][] shape = switch (id) {
          case "triangle_up", "arrow_up" -> new double[][]{{0, -1}, {1, 1}, {-1, 1}};
          case "triangle_down", "arrow_down" -> new double[][]{{0, 1}, {1, -1}, {-1, -1}};
          case "arrow_right" -> new double[][]{{1, 0}, {-1, 1}, {-1, -1}};
          case "arrow_left" -> new double[][]{{-1, 0}, {1, 1}, {1, -1}};
          default -> new double[][]{{0, -1}, {1, 0}, {0, 1}, {-1, 0}};
        };
        p.moveTo(x + shape[0][0] * s, y + shape[0][1] * s);
        for (double[] c : shape) p.lineTo(x + c[0] * s, y + c[1] * s);
        p.closePath();
        return p;
      }

      @Override
      protected void drawExtra(FXGraphics2D g, List<Point2D> pts) {
        String id = getId().replaceFirst("^ew", "");
        // Only marker_ ids carry text.
        if (!id.startsWith("marker_")) return;
        String[] digits = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};
        // Strips the 7-character marker_ prefix, so marker_three leaves three.
        String t = id.substring(7);
        // A digit word becomes its digit, so three gives 3.
        for (int i = 0; i < digits.length; i++) if (digits[i].equals(t)) t = String.valueOf(i);
        // qm shows as a question mark; anything else is upper-cased, so a becomes A.
        t = t.equals("qm") ? "?" : t.toUpperCase();
        // The text is white on the filled circle.
        g.setColor(java.awt.Color.WHITE);
        // The 3-unit left and 4-unit down offsets place a single character near the centre.
        g.drawString(t, (float) pts.get(0).getX() - 3, (float) pts.get(0).getY() + 4);
      }
    };
  }
}
