/*
 * Base for an alert's line on the chart. Subclasses bind it to an Alert and a price that can be
 * read and set, and getIncrement gives the step that a move changes the price by.
 */
package trading;

import com.melsanex.platform.databean.Alert;
import com.melsanex.platform.ui.draw.graph.GraphContext;

import items.GraphItem;

/** A price alert's line on the chart. */
public abstract class AlertLine extends GraphItem {
  protected AlertLine(GraphContext context) {
    super(context);
  }

  public abstract Alert getAlert();

  public abstract double getPrice();

  public abstract void setPrice(double price);

  /** The price step of one move. */
  public abstract double getIncrement();
}
