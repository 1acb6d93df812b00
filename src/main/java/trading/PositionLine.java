/*
 * Draws a horizontal line across the graph at the position's average price. A rounded box at the
 * line's left end shows the localized position label, the quantity and the price.
 */
package trading;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.common.Strokes;
import com.melsanex.platform.common.ValueFormat;
import com.melsanex.platform.common.themes.Colors;
import com.melsanex.platform.ui.draw.graph.GraphContext;

import fonts.FontSettings;
import items.GraphItem;

/** The account's open position: a line at its average price, with its quantity. */
public class PositionLine extends GraphItem {
  private final double price, quantity;

  public PositionLine(GraphContext context, double price, double quantity) {
    super(context);
    this.price = price;
    this.quantity = quantity;
  }

  public String getText() {
    return getString("LBL_POSITION") + " " + ValueFormat.formatQuantity(quantity) + " @ " + context.getPriceScale().format(price);
  }

  // the line across the graph, the text in a box at its left end
  @Override
  public void draw(FXGraphics2D g) {
    double y = context.yFor(price), x = context.getGraphBounds().getX();
    String text = getText();
    // A positive quantity uses the buy colour; zero or negative uses the sell colour.
    g.setColor(quantity > 0 ? Colors.getBuy() : Colors.getSell());
    g.setStroke(Strokes.SOLID_LINE);
    g.drawLine(x, y, context.getGraphBounds().getMaxX(), y);
    g.setFont(FontSettings.getLabelFont());
    // The box is filled in the line's colour: text width plus 8 wide and 16 high, centred on the
    // line; the text goes 4 px inside the box's left edge with its baseline 4 px below the line.
    g.fillRoundRectangle(x + 4, y - 8, UIUtil.getTextWidth(text, g.getFont()) + 8, 16, 5.0, 5.0);
    g.setColor(Colors.getActionFG());
    g.drawText(text, x + 8, y + 4);
  }
}
