/*
 * Draws a list of price bars in order and then an optional tag label, and counts a point as a hit
 * if any bar in the list contains it. Each bar is drawn with the previous non-null bar, so a trend
 * style can compare closes. tagValue, tagX and tagY start as NaN and are not assigned in this
 * class.
 */
package app.chart.render;

import app.chartui.TextLabel;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.sdk.common.PriceBarInfo;
import com.melsanex.platform.sdk.common.TextStyle;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.List;

class LabelRenderer {
	PriceBarInfo barInfo;
	List bars;
	double tagValue = Double.NaN;
	double tagX = Double.NaN;
	double tagY = Double.NaN;
	TextLabel tagLayout;

  LabelRenderer(ChartContext ctx, PriceBarInfo barInfo, List bars) {
		this.barInfo = barInfo;
		this.bars = bars;
	}

	boolean hitTest(Point2D p) {
		// The raw list is expected to hold PriceBarRenderer entries; null entries are skipped.
		for(Object obj : bars) {
			PriceBarRenderer br = (PriceBarRenderer)obj;
			if (br == null) continue;
			if (br.hitTest(p)) return true;
		}
		return false;
	}

  void draw(FXGraphics2D g, ChartContext ctx) {
		final int LABEL_INDENT = 8;
		PriceBarRenderer prev = null;

		for(Object obj : bars) {
			PriceBarRenderer br = (PriceBarRenderer)obj;
			if (br == null) continue;
			br.draw(g, ctx, prev);
			prev = br;
		}

		// A tag is drawn only when tags are enabled and there is either tag text or a value to
		// show.
		if (barInfo.isShowTag() && (!CommonUtil.isEmpty(barInfo.getTag()) || barInfo.isShowTagValue())) {
			TextStyle ts = barInfo.getTagStyle();
 			// With fixed text only, the layout is built once and reused; with a value shown, it is
 			// rebuilt on every draw because tagValue can change.
 			if (tagLayout == null || barInfo.isShowTagValue()) {
				String tag = barInfo.getTag();
				if (barInfo.isShowTagValue()) {
	 				if (CommonUtil.isEmpty(tag)) {
		    			tag = ctx.formatValue(tagValue);
					} else {
			      tag += " " + ctx.formatValue(tagValue);
					}
				}
				// The label gets no background of its own; the style's background is painted
				// separately below, with padding.
				tagLayout = new TextLabel(tag, ts.withBgColor(null));
			}
			int h = tagLayout.getHeight();
			double w = tagLayout.getWidth();
			Color bg = ts.getBgColor();
			if (bg != null) {
				g.setColor(bg);
				// The box starts 5 px right of tagX, ahead of the text at tagX + 8, and is centred
				// on tagY; h/2 is integer division, so h = 13 gives 6.
				g.fill(UIUtil.createRectangle(tagX + 5, tagY - h/2 - 1, tagX + w + 9, tagY + h/2 + 2));
			}
			tagLayout.draw(g, tagX + LABEL_INDENT, tagY - h/2 + 1);
		}
	}
}
