/*
 * Draws one price bar from precomputed screen coordinates, as a full-height column from topY for
 * bar-chart types, as an OHLC or HLC line with ticks, or as a candlestick variant, and tests
 * whether a point falls within the bar. Screen y grows downward, so highY sits above lowY and the
 * hit test relies on highY <= lowY. The previous renderer is passed in so TRENDSTICK can compare
 * this close with the prior one.
 */
package app.chart.render;

import com.melsanex.common.Colors;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.sdk.common.Enums;
import com.melsanex.platform.sdk.common.PriceBarInfo;
import com.melsanex.platform.sdk.common.PriceData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.geom.Point2D;

class PriceBarRenderer {
	PriceBarInfo barInfo;
	Color color;
	PriceData priceData;
	double centerX;
	double openY;
	double highY;
	double lowY;
	double closeY;
	double topY;
	double barWidth;

  PriceBarRenderer(PriceBarInfo inf, PriceData td, double centerX, double openY, double highY, double lowY, double closeY, double topY, double width, Color color) {
		barInfo = inf;
		priceData = td;
		this.centerX = centerX;
		this.openY = openY;
		this.highY = highY;
		this.lowY = lowY;
		this.closeY = closeY;
		this.topY = topY;
		barWidth = width;
		this.color = color;
	}

  public void draw(FXGraphics2D gc, ChartContext ctx, PriceBarRenderer prev) {
		double x;
		double top;
		double btm;
		double bodyHt;
		double pad;
		double inc;

		Enums.PriceBarType type = barInfo.getType();
		double halfBarWidth = barWidth / 2;

		gc.setColor(color);
		// The line width is read from the chart theme on every draw.
		gc.setStroke(new BasicStroke((float)ctx.getChart().getTheme().getBarStyle().getLineWidth()));
		if (type.isBar()) {
			if (type == Enums.PriceBarType.BAR_3D) gc.setPaint(createGradientPaint(color, centerX - halfBarWidth, centerX + halfBarWidth));
			// Bar types fill from topY down the full plot height and return before any wick or
			// tick logic.
			gc.fillRect(centerX - halfBarWidth, topY, barWidth, ctx.getPlotHeight());
			if (type == Enums.PriceBarType.BAR) {
				gc.setColor(color.darker());
				gc.drawRect(centerX - halfBarWidth, topY, barWidth, ctx.getPlotHeight());
			}
			return;
		}

		// pad is the half-width of a candle body and inc is the length of an OHLC tick; both stay
		// 1 with no ticks when the bar is 1 px or narrower.
		pad = 1;
		inc = 1;
		boolean tick = false;
		// Example: width 10 gives half 5, pad 4 (not above 4), inc 5 then 4; width 20 gives half
		// 10, pad 9 then 8, inc 8 then 7.
		if (barWidth > 1) {
			tick = true;
			inc = halfBarWidth;
			pad = inc - 1;
			if (pad > 4) pad -= 1;
			if (inc > 8) inc = 8;
			if (inc > 4) inc -= 1;
			// Candle types narrower than 4 px fall back to a plain high-low line; OHLC, HLC,
			// THREED_STICK and FLATSTICK keep their ticks or bodies.
			if (barWidth < 4 && CommonUtil.isOneOf(barInfo.getType(), Enums.PriceBarType.CANDLESTICK, Enums.PriceBarType.TRENDSTICK, Enums.PriceBarType.HOLLOWSTICK)) {
				tick = false;
			}
		}
		switch (barInfo.getType()) {
			case OHLC:
			case HLC:
				gc.drawLine(centerX, highY, centerX, lowY);
				if (tick) {
					// The open tick points left and the close tick points right; HLC draws only
					// the close tick.
					if (barInfo.getType() == Enums.PriceBarType.OHLC) gc.drawLine(centerX - inc, openY, centerX, openY);
					gc.drawLine(centerX, closeY, centerX + inc, closeY);
				}
				break;
			case CANDLESTICK:
			case THREED_STICK:
			case HOLLOWSTICK:
			case TRENDSTICK:
			case FLATSTICK:
				if (tick) {
					x = pad;
					// top is the smaller screen y of open and close, which is the upper edge of
					// the body on screen.
					top = openY <= closeY ? openY : closeY;
					btm = openY <= closeY ? closeY : openY;
					// A body of zero height, where open equals close, is drawn 1 px tall so it
					// stays visible.
					if ((bodyHt = Math.abs(closeY - openY)) < 1) bodyHt = 1;
					// Wicks run from the body edges out to the low and high, and only when they
					// extend past the body.
					if (btm < lowY) gc.drawLine(centerX, btm, centerX, lowY);
					if (top > highY) gc.drawLine(centerX, top, centerX, highY);

					if (barInfo.getType() == Enums.PriceBarType.HOLLOWSTICK) {
						gc.drawRect(centerX - x, top, x * 2, bodyHt);
					} else if (barInfo.getType() == Enums.PriceBarType.FLATSTICK) {
						gc.fillRect(centerX - x, top, x * 2, bodyHt);
					} else if (barInfo.getType() == Enums.PriceBarType.TRENDSTICK) {
						// Without a previous bar the candle compares its own close with its open;
						// rising bars are hollow and falling bars are filled.
						boolean up = prev == null ? priceData.getClose() > priceData.getOpen() : priceData.getClose() > prev.priceData.getClose();
						if (up) {
							gc.drawRect(centerX - x, top, x * 2, bodyHt);
						} else {
							gc.fillRect(centerX - x, top, x * 2, bodyHt);
						}
					} else {
						// A CANDLESTICK is filled here and then outlined in the same colour by the
						// else branch below; THREED_STICK gets a gradient fill with no outline.
						if (barInfo.getType() == Enums.PriceBarType.CANDLESTICK) gc.fillRect(centerX - x, top, x * 2, bodyHt);
						if (barInfo.getType() == Enums.PriceBarType.THREED_STICK) {
							gc.setPaint(createGradientPaint(color, centerX - x, centerX + x));
							gc.fillRect(centerX - x, top, x * 2, bodyHt);
						} else {
							gc.drawRect(centerX - x, top, x * 2, bodyHt);
						}
					}
				} else {
					gc.drawLine(centerX, highY, centerX, lowY);
				}
		}
	}

	static Paint createGradientPaint(Color c, double minX, double maxX) {
		// Stops give dark edges with the brightest band at 40% of the width.
		float[] dist = { 0, .4f, 1 };
		// The gradient runs horizontally only, so both y coordinates are 0.
		int x1 = (int)Math.round(minX);
		int x2 = (int)Math.round(maxX);
		// near-black colors cannot be brightened, so a gray highlight is used instead
		if (c.getRed() < 20 && c.getBlue() < 20 && c.getGreen() < 20) return new LinearGradientPaint(x1, 0, x2, 0, dist, new Color [] { Colors.BLACK, Colors.DARK_GRAY, Colors.BLACK});
		return new LinearGradientPaint(x1, 0, x2, 0, dist, new Color [] { c.darker().darker(), c.brighter().brighter(), c.darker().darker()});
	}

	boolean hitTest(Point2D p) {
		double bw = barWidth / 2;
		// A width of zero or less still gives a 1 px half-width, so very thin bars remain
		// clickable.
		if (bw <= 0) bw = 1;
		if (p.getX() < centerX - bw || p.getY() < highY || p.getY() > lowY) return false;
		// The left edge is inclusive and the right edge exclusive.
		return p.getX() < centerX + bw;
	}
}
