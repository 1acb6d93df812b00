/*
 * Draws a working order on the price graph and lets the move keys shift its price. computeLayout
 * fetches the order's current state and places the line at the graph's y for the working price. It
 * also sizes a label box at the graph's right edge. The bounds are the union of that box and a
 * six-pixel band along the line, so both can be hit. draw reruns the layout first, so each paint
 * shows the latest price and text.
 */
package markers;

import fonts.FontSettings;
import trading.OrderLine;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.common.Strokes;
import com.melsanex.platform.common.themes.Colors;
import com.melsanex.platform.common.TradeActions;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.ui.draw.graph.PriceGraph;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.geom.Rectangle2D;

/**
 * A working order: a line across the graph at the order's price and a label with side, quantity,
 * type and price at its right end. Dashed, solid while selected. Orders without a price (market)
 * show nothing.
 */
public class OrderMarker extends OrderLine {
  private final PriceGraph graph;
  private MWOrder order;
  private String text = "";
  private double y = Double.NaN;
  private Rectangle2D labelBox = new Rectangle2D.Double();

  public OrderMarker(PriceGraph graph, MWOrder order) {
    super(graph);
    this.graph = graph;
    this.order = order;
  }

  public MWOrder getOrder() { return order; }

  public String getOrderId() { return order.getOrderId(); }

  /** The move keys move the order's price. */
  @Override
  public void moveBy(float priceDelta) {
    TradeActions.moveOrder(order, priceDelta);
  }

  @Override
  public void computeLayout() {
    // the order as last loaded: a change of its price shows when the graph marks the marker dirty
    order = OrderDirectory.current(order);
    double price = order.getWorkingPrice();
    // A NaN working price clears y and sets empty bounds, so nothing is drawn and nothing can be
    // hit.
    if (Double.isNaN(price)) {
      y = Double.NaN;
      setBounds(new Rectangle2D.Double());
      return;
    }
    text = getString(order.isBuy() ? "LBL_BUY" : "LBL_SELL") + " " + order.format("adjustedQuantity") + " "
        + getString(typeKey()) + " " + order.getAcctInstrument().formatValue(price);
    Font font = FontSettings.getLabelFont();
    FontMetrics fm = UIUtil.getFontMetrics(font);
    Rectangle2D b = graph.getGraphBounds();
    y = graph.yFor(price);
    // The box is the text width plus 4 pixels on each side and the font height plus 2. It ends 4
    // pixels inside the graph's right edge and is centred vertically on the line.
    double w = UIUtil.getTextWidth(text, font) + 8, h = fm.getHeight() + 2;
    labelBox = new Rectangle2D.Double(b.getMaxX() - w - 4, y - h / 2, w, h);
    setBounds(union(new Rectangle2D[]{labelBox, new Rectangle2D.Double(b.getX(), y - 3, b.getWidth(), 6)}));
  }

  private String typeKey() {
    switch (order.getType()) {
      case LMT: return "LBL_LIMIT";
      case STP: return "LBL_STOP";
      case STPLMT: return "LBL_STOP_LIMIT";
      case TRAIL: return "LBL_TRAIL";
      case TRAILLMT: return "LBL_TRAIL_LIMIT";
      // Any other order type, market included, is labelled as market.
      default: return "LBL_MKT";
    }
  }

  @Override
  public void draw(FXGraphics2D g) {
    computeLayout();
    if (Double.isNaN(y)) return;
    Rectangle2D b = graph.getGraphBounds();
    g.setColor(order.isBuy() ? Colors.getBuy() : Colors.getSell());
    g.setStroke(isSelected() ? Strokes.SOLID_LINE : Strokes.DASH_LINE);
    // The line stops at the box's left edge so it does not run under the label.
    g.drawLine(b.getX(), y, labelBox.getX(), y);
    g.setStroke(Strokes.SOLID_LINE);
    g.fillRoundRectangle(labelBox.getX(), labelBox.getY(), labelBox.getWidth(), labelBox.getHeight(), 5.0, 5.0);
    Font font = FontSettings.getLabelFont();
    g.setFont(font);
    g.setColor(Colors.getActionFG());
    // The text sits 4 pixels in from the box's left edge, with its top 1 pixel below the box's
    // top; drawText is given the baseline.
    g.drawText(text, labelBox.getX() + 4, labelBox.getY() + 1 + UIUtil.getFontMetrics(font).getAscent());
  }
}
