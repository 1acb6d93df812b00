/*
 * Draws one bar as a small disc at its input price. It is coloured buy when the value is not below
 * the previous bar's, and sell otherwise. computeLayout sets the five-pixel-square bounds around
 * the point, and draw fills an ellipse inside them.
 */
package items;

import bars.ChartBar;

import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.common.themes.Colors;
import com.melsanex.platform.ui.draw.graph.ChartViewModel;
import com.melsanex.platform.ui.draw.graph.PriceGraph;

import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/** A bar drawn as a dot at its input price, in the middle of its slot that starts at x. */
public class PointItem extends BarItem {
  private static final double R = 2.5;
  private final double x;
  private boolean up;

  public PointItem(PriceGraph graph, ChartBar bar, ChartBar prev, double x) {
    super(graph, bar, prev);
    this.x = x;
  }

  @Override
  public void computeLayout() {
    ChartViewModel vm = context.getViewModel();
    float value = bar.valueFor(vm.getSettings().getBarInput(), prev);
    // With no previous bar the dot counts as up. The previous bar's value is read with a null prev
    // of its own.
    up = prev == null || value >= prev.valueFor(vm.getSettings().getBarInput(), null);
    // x is the slot's left edge, so adding the half bar width centres the dot in the slot.
    double cx = x + context.getTimeAxis().getHalfBarWidth();
    setBounds(createRect(cx - R, context.yFor(value) - R, 2 * R, 2 * R));
  }

  @Override
  public void draw(FXGraphics2D g) {
    Rectangle2D b = getBounds();
    g.setColor(up ? Colors.getBuy() : Colors.getSell());
    g.fill(new Ellipse2D.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight()));
    drawSelection(g);
  }
}
