/*
 * Base for one drawn bar of the price graph, holding the bar and the bar before it (prev may be
 * null) for colouring. Hit testing and the dashed selection outline share one rectangle: the
 * laid-out bounds grown by two pixels on every side.
 */
package items;

import bars.Bar;
import bars.ChartBar;

import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.common.Strokes;
import com.melsanex.platform.ui.draw.graph.GraphContext;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/** One bar of the price graph as drawn; selectable one at a time. */
public abstract class BarItem extends GraphItem {
  protected final ChartBar bar;
  protected final ChartBar prev;

  protected BarItem(GraphContext context, ChartBar bar, ChartBar prev) {
    super(context);
    this.bar = bar;
    this.prev = prev;
  }

  public ChartBar getBar() { return bar; }

  public Bar getSource() { return bar.getSource(); }

  // thin bars are hard to hit: two pixels of slack each side, the outline drawn when selected
  private Rectangle2D outline() {
    // For example, bounds (10, 20, 1, 30) give (8, 18, 5, 34), so a one-pixel-wide bar still
    // catches clicks.
    return createRect(bounds.getX() - 2, bounds.getY() - 2, bounds.getWidth() + 4, bounds.getHeight() + 4);
  }

  @Override
  public boolean contains(Point2D pt) {
    return outline().contains(pt);
  }

  protected void drawSelection(FXGraphics2D g) {
    if (!isSelected()) return;
    g.setStroke(Strokes.DASH_LINE);
    g.setColor(context.getViewModel().getTheme().LINE);
    g.draw(outline());
  }
}
