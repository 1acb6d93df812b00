/*
 * Draws one price bar either as an OHLC tick bar or as a candle, in the buy or sell colour.
 * computeLayout turns the bar's open, high, low, close and input value into y pixels for the
 * current bar data and type, and fixes the colour and the half width. draw reads only those cached
 * fields, so it must run after a layout.
 */
package items;

import bars.ChartBar;

import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.common.Enums.BarType;
import com.melsanex.platform.common.Strokes;
import com.melsanex.platform.common.themes.Colors;
import com.melsanex.platform.sdk.common.Enums.BarData;
import com.melsanex.platform.ui.draw.graph.ChartViewModel;
import com.melsanex.platform.ui.draw.graph.PriceGraph;

import java.awt.geom.Rectangle2D;

/** A candle or OHLC bar centred on centerX; value is the bar's input price (the OHLC close tick). */
public class BarShapeItem extends BarItem {
  private final double centerX;
  private double yOpen, yHigh, yLow, yClose, yValue, half;
  private boolean up;

  public BarShapeItem(PriceGraph graph, ChartBar bar, ChartBar prev, float value, double centerX) {
    super(graph, bar, prev);
    this.centerX = centerX;
  }

  @Override
  public void computeLayout() {
    ChartViewModel vm = context.getViewModel();
    BarData data = vm.getBarData();
    BarType type = vm.getBarType();
    float open = bar.openFor(data, type), close = bar.closeFor(data, type);
    // the last bar changes while it is open
    float value = bar.valueFor(vm.getSettings().getBarInput(), prev);
    yOpen = context.yFor(open);
    yClose = context.yFor(close);
    yHigh = context.yFor(bar.highFor(data, type));
    yLow = context.yFor(bar.lowFor(data, type));
    yValue = context.yFor(value);
    // trend candles are coloured against the previous close, the others against their own open
    up = type == BarType.TRENDSTICK && prev != null ? close >= prev.closeFor(data, type) : close >= open;
    // The half width is 80% of the half bar width, floored, and at least 1. For example, a half
    // bar width of 6 gives floor(4.8) = 4, so the body is 8 pixels wide.
    half = Math.max(1, Math.floor(context.getTimeAxis().getHalfBarWidth() * 0.8));
    // The bounds span from high to low across the body width, and are kept at least one pixel tall
    // so a bar whose high equals its low can still be hit.
    setBounds(createRect(centerX - half, yHigh, 2 * half, Math.max(1, yLow - yHigh)));
  }

  @Override
  public void draw(FXGraphics2D g) {
    BarType type = context.getViewModel().getBarType();
    g.setStroke(Strokes.SOLID_LINE);
    g.setColor(up ? Colors.getBuy() : Colors.getSell());
    g.drawLine(centerX, yHigh, centerX, yLow);
    if (type == BarType.OHLC || type == BarType.HA_OHLC) {
      g.drawLine(centerX - half, yOpen, centerX, yOpen);
      // The right tick sits at the input value, which need not be the close.
      g.drawLine(centerX, yValue, centerX + half, yValue);
    } else {
      Rectangle2D body = createRect(centerX - half, Math.min(yOpen, yClose), 2 * half, Math.max(1, Math.abs(yClose - yOpen)));
      // Hollow types outline up bodies and fill down ones; every other candle type fills all its
      // bodies.
      if (up && (type == BarType.HOLLOWSTICK || type == BarType.HA_HOLLOW))
        g.draw(body);
      else
        g.fill(body);
    }
    drawSelection(g);
  }
}
