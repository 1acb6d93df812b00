/*
 * Tests of the price-bar and path renderers: where a bar registers hits, how each bar style inks
 * pixels, and which shade a path builds. bar builds a red renderer at fixed pixel coordinates.
 * isRed draws it with draw on a white 100 by 100 canvas on the FX thread, then checks the 3 by 3
 * pixels around a point. The path tests inspect the shade path directly instead of drawing.
 */
package app.chart.render;

import static com.melsanex.platform.TestSupport.onFx;
import static org.junit.jupiter.api.Assertions.*;

import app.chartui.ChartContainer;
import bars.ChartBar;

import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums.PathType;
import com.melsanex.platform.sdk.common.Enums.PointSize;
import com.melsanex.platform.sdk.common.Enums.PointType;
import com.melsanex.platform.sdk.common.Enums.PriceBarType;
import com.melsanex.platform.sdk.common.Enums.ShadeType;
import com.melsanex.platform.sdk.common.PathInfo;
import com.melsanex.platform.sdk.common.PriceBarInfo;
import com.melsanex.platform.ui.draw.graph.ChartPanel;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Arrays;

import javafx.scene.canvas.Canvas;
import javafx.scene.image.PixelReader;

import org.junit.jupiter.api.Test;

class RenderersTest {
	static final ChartBar BAR = new ChartBar(BarSize.minute(5), 0, 40, 45, 35, 42, 100);

	// A bar at x 50: open y 60, high y 20, low y 80, close y 40
	static PriceBarRenderer bar(PriceBarType type, double width) {
		// Both colours are red, so any stroke or fill the renderer makes shows up to isRed.
		return new PriceBarRenderer(new PriceBarInfo(type, Color.RED, 1, null, false, null), BAR, 50, 60, 20, 80, 40, 40, width, Color.RED);
	}

	@Test
	void priceBarHitTest() {
		PriceBarRenderer b = bar(PriceBarType.CANDLESTICK, 10);
		// x from 45 (inclusive) to 55 (exclusive), y between high and low
		assertTrue(b.hitTest(new Point2D.Double(45, 50)));
		// x 55 is 50 + 10 / 2, the right edge, which is excluded.
		assertFalse(b.hitTest(new Point2D.Double(55, 50)));
		// y 19 is one pixel above the high at y 20.
		assertFalse(b.hitTest(new Point2D.Double(50, 19)));
		// a bar of no width still takes 1 px either side
		assertTrue(bar(PriceBarType.OHLC, 0).hitTest(new Point2D.Double(49, 50)));
		assertFalse(bar(PriceBarType.OHLC, 0).hitTest(new Point2D.Double(51, 50)));
		// The label renderer reports the bar's hit even though its list also holds a null entry.
		assertTrue(new LabelRenderer(null, null, Arrays.asList(null, b)).hitTest(new Point2D.Double(50, 50)));
	}

	@Test
	void priceBarStyles() throws Exception {
		ChartPanel panel = onFx(() -> new ChartContainer().getActiveChart().getGraph());
		// The context's plot height of 100 matches the canvas; the other answers are just enough
		// for drawing.
		ChartContext ctx = new ChartContext() {
			public String formatValue(double value) { return "" + value; }
			public boolean isSelected() { return false; }
			public double getPlotHeight() { return 100; }
			public boolean isDirectUpdate() { return true; }
			public ChartPanel getChart() { return panel; }
		};
		// body from y 40 to 60: a candle is filled, a hollow candle only outlined
		assertTrue(isRed(ctx, bar(PriceBarType.CANDLESTICK, 10), null, 50, 50));
		assertFalse(isRed(ctx, bar(PriceBarType.HOLLOWSTICK, 10), null, 50, 50));
		// x 46 lies on the body's left outline, which runs from x 45 to x 55.
		assertTrue(isRed(ctx, bar(PriceBarType.HOLLOWSTICK, 10), null, 46, 50));
		// an OHLC bar: the open tick left, the close tick right
		assertTrue(isRed(ctx, bar(PriceBarType.OHLC, 10), null, 46, 60));
		assertTrue(isRed(ctx, bar(PriceBarType.OHLC, 10), null, 53, 40));
		// a candle narrower than 4 px is a bare high-low line
		assertFalse(isRed(ctx, bar(PriceBarType.CANDLESTICK, 3), null, 52, 50));
		// a trend candle is hollow when it closes above the previous close (its open for the first)
		assertFalse(isRed(ctx, bar(PriceBarType.TRENDSTICK, 10), null, 50, 50));
		// The previous bar closes at the same y 40, so this close is not above it and the candle
		// is filled; alone, its close at y 40 is above its open at y 60, so it is hollow.
		assertTrue(isRed(ctx, bar(PriceBarType.TRENDSTICK, 10), bar(PriceBarType.OHLC, 10), 50, 50));
	}

	// Inked within a pixel of (x, y)
	static boolean isRed(ChartContext ctx, PriceBarRenderer b, PriceBarRenderer prev, int x, int y) throws Exception {
		return onFx(() -> {
			PixelReader r = draw(ctx, b, prev);
			for (int i = -1; i <= 1; i++)
				for (int j = -1; j <= 1; j++)
					if (r.getColor(x + i, y + j).getGreen() < 0.8) return true;
			return false;
		});
	}

	static PixelReader draw(ChartContext ctx, PriceBarRenderer b, PriceBarRenderer prev) {
		Canvas canvas = new Canvas(100, 100);
		FXGraphics2D g = new FXGraphics2D(canvas.getGraphicsContext2D());
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 100);
		b.draw(g, ctx, prev);
		// snapshot has to run on the FX thread, which isRed provides through onFx.
		return canvas.snapshot(null, null).getPixelReader();
	}

	@Test
	void pathShade() {
		PathRenderer below = new PathRenderer(new PathInfo(Color.RED, 1, true, PathType.PATH, ShadeType.BELOW, PointType.CIRCLE, PointSize.SMALL), 0, 50, 100);
		below.addPoint(100, 50);
		// the shade is closed against the base, under the line
		assertTrue(below.shadePath.getShape().contains(50, 75));
		assertFalse(below.shadePath.getShape().contains(50, 25));
		assertFalse(below.shadePath.isShadeAbove());
		assertTrue(new PathRenderer(new PathInfo(Color.RED, 1, true, PathType.PATH, ShadeType.ABOVE, PointType.CIRCLE, PointSize.SMALL), 0, 50, 0).shadePath.isShadeAbove());
		// A PathInfo built without shade arguments gives no shade path at all.
		assertNull(new PathRenderer(new PathInfo(Color.RED, 1, true), 0, 50, 100).shadePath);
		// a fill-type price bar series is shaded below, a line is not shaded
		assertFalse(new PathRenderer(new PriceBarInfo(PriceBarType.FILL, Color.RED, 1, null, false, null), 0, 50, 100).shadePath.isShadeAbove());
		assertNull(new PathRenderer(new PriceBarInfo(PriceBarType.LINE, Color.RED, 1, null, false, null), 0, 50, 100).shadePath);
	}
}
