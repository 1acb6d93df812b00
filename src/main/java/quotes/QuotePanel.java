/*
 * Draws a rounded box with one row each for bid, ask and last price, sized to fit its text.
 * computeLayout reads the graph's ticker, formats the three prices, measures them in the label
 * font and resizes the bounds while keeping their top-left corner. draw calls computeLayout first,
 * so every paint shows fresh prices at a size that fits them.
 */
package quotes;

import fonts.FontSettings;
import items.GraphItem;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.ui.draw.graph.PriceGraph;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Box with the instrument's latest bid, ask and last prices, shown while the chart is scrolled back
 * from the latest bar. Its size follows the text; the graph places it by its top left corner.
 */
public class QuotePanel extends GraphItem {
  private static final int PAD = 6;
  private final PriceGraph graph;
  /**
   * The two arrays run in parallel: the same index is the same row.
   */
  private String[] labels = new String[0], values = new String[0];
  private double labelWidth;

  public QuotePanel(PriceGraph graph) {
    super(graph);
    this.graph = graph;
    computeLayout();
  }

  @Override
  public void computeLayout() {
    // With no view model or no ticker, every value is shown as a dash.
    Ticker t = graph.getViewModel() == null ? null : graph.getViewModel().getTicker();
    labels = new String[]{getString("LBL_BID"), getString("LBL_ASK"), getString("LBL_LAST")};
    values = t == null ? new String[]{"-", "-", "-"} :
        new String[]{format(t, t.getBidPrice()), format(t, t.getAskPrice()), format(t, t.getLastPrice())};
    Font font = FontSettings.getLabelFont();
    double valueWidth = 0;
    labelWidth = 0;
    for (int i = 0; i < labels.length; i++) {
      labelWidth = Math.max(labelWidth, UIUtil.getTextWidth(labels[i], font));
      valueWidth = Math.max(valueWidth, UIUtil.getTextWidth(values[i], font));
    }
    FontMetrics fm = UIUtil.getFontMetrics(font);
    Rectangle2D b = getBounds();
    // Width is the widest label plus the widest value plus PAD on the left, between the columns
    // and on the right, e.g. 30 + 50 + 18 = 98; height is three line heights plus PAD above and
    // below.
    setBounds(createRect(b.getX(), b.getY(), labelWidth + valueWidth + 3 * PAD, labels.length * fm.getHeight() + 2 * PAD));
  }

  private String format(Ticker t, double price) {
    // A price of zero counts as missing and is shown as a dash.
    return price == 0 ? "-" : t.format(price);
  }

  @Override
  public void draw(FXGraphics2D g) {
    computeLayout();
    Rectangle2D b = getBounds();
    ChartTheme theme = graph.getViewModel().getChartTheme();
    RoundRectangle2D box = new RoundRectangle2D.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight(), 6, 6);
    // A mostly opaque fill (alpha 230), dark or light to match the theme.
    g.setColor(theme.isDark() ? new Color(50, 50, 50, 230) : new Color(245, 245, 245, 230));
    g.fill(box);
    g.setColor(theme.LINE);
    g.draw(box);
    Font font = FontSettings.getLabelFont();
    FontMetrics fm = UIUtil.getFontMetrics(font);
    g.setFont(font);
    g.setColor(theme.CHART_LABEL_TEXT);
    // The first baseline sits PAD plus the font ascent below the top, so the text starts PAD
    // inside the box.
    double y = b.getY() + PAD + fm.getAscent();
    for (int i = 0; i < labels.length; i++) {
      g.drawText(labels[i], b.getX() + PAD, y);
      // Values are right-aligned PAD in from the right edge; labels start PAD in from the left.
      g.drawText(values[i], b.getMaxX() - PAD - UIUtil.getTextWidth(values[i], font), y);
      y += fm.getHeight();
    }
  }
}
