/*
 * Base for a working order's chart line; subclasses implement moveBy, which shifts the price by a
 * delta instead of setting it.
 */
package trading;

import com.melsanex.platform.ui.draw.graph.GraphContext;

import items.GraphItem;

/** A working order's line on the chart. */
public abstract class OrderLine extends GraphItem {
  protected OrderLine(GraphContext context) {
    super(context);
  }

  /** Moves the order's price by the given amount. */
  public abstract void moveBy(float priceDelta);
}
