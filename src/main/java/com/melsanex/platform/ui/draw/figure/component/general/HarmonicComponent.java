/*
 * Draws a harmonic pattern of four or five points. Each point is labelled, and each is joined to
 * the point two before it, with the price ratio of their two legs at the middle of that line. The
 * id sets the point count, and flipVertical mirrors the stored prices so one definition serves
 * both the bullish and the bearish form.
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

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.List;

/** A harmonic (XABCD or ABCD) pattern through its points, with the ratio of each leg to the one before. */
public class HarmonicComponent extends ComponentDescriptorBase {
  /** The bullish pattern ids. */
  public static final List<String> PATTERNS = List.of("gartley", "butterfly", "bat", "crab", "cypher", "abcd");

  public HarmonicComponent(String id) {
    super(id, ComponentGroup.HARMONIC);
  }

  @Override
  public int getPoints() { return getId().contains("abcd") ? 4 : 5; }

  @Override
  public void defineSettings(Defaults defaults) {
    LineComponent.drawingTab(settings, defaults).add("", new BooleanDescriptor("showLines", "LBL_SHOW_SRC_LINES", true),
        new BooleanDescriptor("showLabels", "LBL_SHOW_LABELS", true));
  }

  @Override
  public ComponentRenderer createRenderer(ComponentContext ctx, GraphContext gc) {
    return new ComponentRenderer(ctx, gc) {
      @Override
      protected void drawExtra(FXGraphics2D g, List<Point2D> pts) {
        // Five names are used when five points are placed or expected, so while a five-point
        // pattern is still being drawn the first point is still X.
        String[] names = pts.size() == 5 || getPointCount() == 5 ? new String[]{"X", "A", "B", "C", "D"} : new String[]{"A", "B", "C", "D"};
        for (int i = 0; i < pts.size(); i++) {
          Point2D p = pts.get(i);
          // The label sits 4 units left of the point and 6 above it.
          if (settings.getBoolean("showLabels")) g.drawString(names[i], (float) p.getX() - 4, (float) p.getY() - 6);
          // the ratio lines join every other point, labelled with the price ratio of the legs
          if (i >= 2 && settings.getBoolean("showLines")) {
            Point2D q = pts.get(i - 2);
            g.draw(new Line2D.Double(q.getX(), q.getY(), p.getX(), p.getY()));
            // The ratio uses the stored points, whose element 1 is the price, not screen
            // positions. It divides leg i-1 to i by leg i-2 to i-1, so prices 100, 110, 104 give
            // |104-110|/(110-100) = 0.600.
            double leg = points.get(i - 1)[1] - points.get(i - 2)[1];
            // A flat preceding leg would divide by zero, so its ratio is left off.
            if (leg != 0) g.drawString(String.format("%.3f", Math.abs((points.get(i)[1] - points.get(i - 1)[1]) / leg)), (float) (q.getX() + p.getX()) / 2, (float) (q.getY() + p.getY()) / 2);
          }
        }
      }

      @Override
      public boolean canFlipVertical() { return points.size() > 1; }

      /** Mirrors the prices about their middle: a bullish pattern turns bearish. */
      @Override
      public void flipVertical() {
        // The bounds start at the extremes, so the first point sets both of them.
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (double[] p : points) { min = Math.min(min, p[1]); max = Math.max(max, p[1]); }
        // p' = min + max - p swaps the highest and lowest prices and keeps the range. With min 100
        // and max 120, a price of 105 becomes 115.
        for (double[] p : points) p[1] = min + max - p[1];
      }
    };
  }
}
