/*
 * Tracks whether the mouse is over one chart-settings widget by hit testing the pointer against
 * the item's bounds. setHovered reports only real changes, so repeated moves that stay inside or
 * outside return false.
 */
package markers;

import items.GraphItem;
import items.WidgetInfo;

import com.melsanex.platform.ui.draw.graph.PriceGraph;

import java.awt.geom.Point2D;

import javafx.scene.input.MouseEvent;

/**
 * A widget of the chart settings, placed by the price graph in the corner its info names. It keeps
 * whether the mouse is over it; the mouse calls answer true when that changed (the graph then lays
 * out and repaints).
 */
public class ChartWidget extends GraphItem {
  private final WidgetInfo info;
  private boolean hovered;

  public ChartWidget(WidgetInfo info, PriceGraph graph) {
    super(graph);
    this.info = info;
  }

  public WidgetInfo getInfo() { return info; }

  public boolean onMouseMoved(MouseEvent e, Point2D pt) {
    return setHovered(contains(pt));
  }

  public boolean onMouseExited(MouseEvent e) {
    return setHovered(false);
  }

  private boolean setHovered(boolean b) {
    // The state is unchanged, so no layout or repaint is asked for.
    if (hovered == b) return false;
    hovered = b;
    return true;
  }
}
