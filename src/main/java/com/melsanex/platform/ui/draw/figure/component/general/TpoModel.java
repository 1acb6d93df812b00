/*
 * Lays out and paints a chart component showing a TPO profile, optionally with a volume profile
 * beside it, plus range bars, open and close markers and horizontal level lines. loadSettings
 * copies component settings into fields, createProfile builds the profile data, and layoutFigure
 * turns the profile levels into cached rectangles (tpoRows, volumeRows, ibRangeRect,
 * openRangeRect, profileBounds). drawFigure paints from those cached rectangles, so it depends on
 * layoutFigure having run after the last settings or data change. getToolTip and contains hit-test
 * the same cached row bounds.
 */
package com.melsanex.platform.ui.draw.figure.component.general;

import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.LineInfo;
import com.melsanex.platform.sdk.common.SettingsBase;
import com.melsanex.platform.sdk.common.desc.DoubleValue;
import com.melsanex.platform.sdk.common.desc.FontValue;
import com.melsanex.platform.sdk.common.desc.TimeValue;
import com.melsanex.platform.sdk.profile.ProfileBase;
import com.melsanex.platform.sdk.profile.TPOLevel;
import com.melsanex.platform.sdk.profile.TPOProfile;
import com.melsanex.platform.sdk.profile.VolumeLevel;
import com.melsanex.platform.sdk.profile.VolumeProfile;
import com.melsanex.platform.ui.draw.figure.component.ComponentContext;
import com.melsanex.platform.ui.draw.graph.GraphContext;
import com.melsanex.platform.ui.draw.graph.PriceScale;

import app.chartui.TextLabel;

import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.min;

import java.awt.Color;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;

public class TpoModel extends ComponentBase {
	int subInterval, s1Start, s1End, s2Start, s2End, s3Start, s3End;
	/**
	 * The ratio and percent fields hold fractions, because loadSettings divides the percent
	 * settings by 100.
	 */
	double valueAreaPercent, vpVAP, cellWidth, vpWidth, ibrExt1Ratio, ibrExt2Ratio, ibrExt3Ratio, ibrExt4Ratio;
	/**
	 * Left edge of the row-totals text column, set in layoutFigure only when row totals are
	 * enabled.
	 */
	double volumeX = 0.0;
	DoubleValue openRange, ibRange;
	Enums.PocMethod pocMethod;
	boolean cellGradient, showVpBA, showValueArea, leftAligned, showVPVA, showVP, adjacentVpSide;
	/**
	 * layoutFigure replaces both lists with new lists on every layout, and getToolTip and contains
	 * search them in order.
	 */
	java.util.List<ProfileRowPainter> tpoRows = new ArrayList<ProfileRowPainter>();
	java.util.List<ProfileLevel> volumeRows = new ArrayList<ProfileLevel>();

	Color orColor, ibrColor, barColor, vpBarColor, vpBidColor, vpAskColor;
	ColorInfo rangeFill, fillColor, openMarker, closeMarker, pocBarColor, vaBarColor, vpPocColor, vpVaBarColor, vpRangeFill;
	LineInfo ibrExtTop1, ibrExtBottom1, ibrExtTop2, ibrExtBottom2, ibrExtTop3, ibrExtBottom3, ibrExtTop4, ibrExtBottom4, pocLine, midLine, highLine, lowLine, rangeLines, vpRangeLines, vpPocLine;
	FontValue rowTotals, letters, lineFont, vpVolFont;
	ColorInfo s1Color, s2Color, s3Color;
	/**
	 * Set in layoutFigure. The range rectangles become empty rectangles when their range is
	 * disabled, and profileBounds covers the rows, range bars and marker padding.
	 */
	Rectangle2D ibRangeRect, openRangeRect, profileBounds;
	/**
	 * Triangles built around the origin, so drawing only needs a translate to the anchor point, a
	 * fill, and the reverse translate.
	 */
	Path2D openMarkerShape, closeMarkerShape;

	TpoModel(ComponentContext ctx, GraphContext gc) {
		super(ctx, gc);
		// Each triangle is 11 px wide and 16 px tall. The close marker's tip is at (-6,0) and
		// points left. The open marker's tip is at (6,0) and points right.
		double w = 5, h = 8, x = 0, y = 0;
		closeMarkerShape = new Path2D.Double();
		closeMarkerShape.moveTo(x+w, y-h);
		closeMarkerShape.lineTo(x-w-1, y);
		closeMarkerShape.lineTo(x+w, y+h);
		closeMarkerShape.closePath();
		openMarkerShape = new Path2D.Double();
		openMarkerShape.moveTo(x-w, y-h);
		openMarkerShape.lineTo(x+w+1, y);
		openMarkerShape.lineTo(x-w, y+h);
		openMarkerShape.closePath();
	}
	
	@Override
	public void addContextMenuItems(ContextMenu menu, Point2D p) {
		addAction(menu, Enums.Action.SHOW_FILL);
		addToggle(menu, "LBL_SHOW_VALUE_AREA", showValueArea, (target) -> {
			target.set("showValueArea", !showValueArea);
		});
		Menu m = addSubMenu(menu, "LBL_DISPLAY_SIDE");
		for (Enums.Align align : Enums.Align.leftRight()) {
			addRadio(m, align.toString(), align == component.getSettings().getEnum("align"), (target) -> {
				target.set("align", align);
			});
		}
	}

	public TpoProfileData getProfile() {
		// The cast holds only while the base profile was made by createProfile.
		return (TpoProfileData)profile;
	}
	
	@Override
	public ProfileBase createProfile(long start, long end) {
		return new TpoProfileData(this, start, end, getGraphContext().getDataContext().getTicker(), tickSize);
	}

	@Override
	public boolean hasEmptyProfile() {
		// With the volume profile on, missing totals count as empty. loadSettings clears the
		// totals when it is off, so this check never trips then.
		if (super.hasEmptyProfile()) return true;
		if (showVP && getProfile().profileTotals == null) return true;
		return false;
	}

	
	@Override
	public String getToolTip(Point2D point) {
    	GraphContext gc = getGraphContext();
    	if (gc == null) return "";
    	if (gc.getDataContext() == null) return "";
		
		// Row tooltips take priority, TPO rows first, then volume rows. A point over no row falls
		// through to the generic time and price summary.
		if (tpoRows != null) {
			for(ProfileRowPainter row : tpoRows) {
				if (row.bounds.contains(point.getX(), point.getY())) {
					return row.buildTooltip();
				}
			}
		}
		if (volumeRows != null) {
			for(ProfileLevel level : volumeRows) {
				if (level.bounds.contains(point.getX(), point.getY())) {
					return level.buildTooltip();
				}
			}
		}

		String tip = getString("CMP_TPO")+"\n"+formatTime(startPoint.getTime())+" - "+formatTime(endPoint.getTime());
		if (profile != null) {
			tip += "\n"+getString("LBL_TOP")+": "+formatPrice(profile.getTop());
			tip += "\n"+getString("LBL_BOTTOM")+": "+formatPrice(profile.getBottom());
		}
		return tip;
	}

	@Override
	public void loadSettings() {
		SettingsBase settings = component.getSettings();
		subInterval = settings.getInt("subInterval");
		pocMethod = settings.getEnum("pocMethod");
		rowTotals = settings.get("rowTotals");
		letters = settings.get("letters");
		openMarker = settings.get("openMarker");
		closeMarker = settings.get("closeMarker");
		pocLine = settings.get("pocLine");
		midLine = settings.get("midLine");
		highLine = settings.get("highLine");
		lowLine = settings.get("lowLine");
		lineFont = settings.get("lineFont");
		leftAligned = settings.getEnum("align") == Enums.Align.LEFT;
		cellWidth = settings.getDouble("cellWidth");
		cellGradient = settings.is("cellGradient");
		barColor = settings.getColor("barColor");
		pocBarColor = settings.get("pocBarColor");
		fillColor = settings.get("fill");
		
		showValueArea = settings.is("showValueArea");
		valueAreaPercent = settings.getDouble("valueAreaPercent")/100.0;
		vaBarColor = settings.get("vaBarColor");
		rangeLines = settings.get("rangeLines");
		rangeFill = settings.get("rangeFill");
		
		openRange = settings.get("openRange");
		orColor = settings.getColor("orColor");
		ibRange = settings.get("ibRange");
		ibrColor = settings.getColor("ibrColor");
		ibrExt1Ratio = settings.getDouble("ibrExt1")/100.0;
		ibrExtTop1 = settings.get("ibrExtTop1");
		ibrExtBottom1 = settings.get("ibrExtBottom1");
		ibrExt2Ratio = settings.getDouble("ibrExt2")/100.0;
		ibrExtTop2 = settings.get("ibrExtTop2");
		ibrExtBottom2 = settings.get("ibrExtBottom2");
		ibrExt3Ratio = settings.getDouble("ibrExt3")/100.0;
		ibrExtTop3 = settings.get("ibrExtTop3");
		ibrExtBottom3 = settings.get("ibrExtBottom3");
		ibrExt4Ratio = settings.getDouble("ibrExt4")/100.0;
		ibrExtTop4 = settings.get("ibrExtTop4");
		ibrExtBottom4 = settings.get("ibrExtBottom4");
		
		// VP Settings
		showVP = settings.is("showVP");
		adjacentVpSide = settings.getEnum("vpSide") == Enums.VPSide.ADJACENT;
		vpWidth = settings.getDouble("vpWidth");
		vpBarColor = settings.getColor("vpBarColor");

		vpPocColor = settings.get("vpPocColor");
		vpPocLine = settings.get("vpPocLine");

		showVpBA = settings.is("showVpBA");
		vpBidColor = settings.getColor("vpBidColor");
		vpAskColor = settings.getColor("vpAskColor");
		vpVolFont = settings.get("vpVolFont");
		showVPVA = settings.is("showVPVA");
		vpVAP = settings.getDouble("vpVAP")/100.0;
		vpVaBarColor = settings.get("vpVaBarColor");
		vpRangeFill = settings.get("vpRangeFill");
		vpRangeLines = settings.get("vpRangeLines");
		
		s1Color = settings.get("s1Color");
		s1Start = ((TimeValue)settings.get("s1Start")).getTime();
		s1End = ((TimeValue)settings.get("s1End")).getTime();
		s2Color = settings.get("s2Color");
		s2Start = ((TimeValue)settings.get("s2Start")).getTime();
		s2End = ((TimeValue)settings.get("s2End")).getTime();
		s3Color = settings.get("s3Color");
		s3Start = ((TimeValue)settings.get("s3Start")).getTime();
		s3End = ((TimeValue)settings.get("s3End")).getTime();
		super.loadSettings();
		// Clearing the totals when the volume profile is off stops hasEmptyProfile and drawFigure
		// from using totals left over from before. This relies on getProfile() being non-null
		// here.
		if (!showVP) getProfile().profileTotals = null;
	}
	
	@Override
	public boolean contains(Point2D p) {
		// Tests the base figure first, then every cached TPO row and volume level rectangle from
		// the last layout.
		if (super.contains(p)) return true;
		for(ProfileRowPainter row : tpoRows) {
			if (row.bounds.contains(p)) return true;
		}
		for(ProfileLevel level : volumeRows) {
			if (level.bounds.contains(p)) return true;
		}
		return false;
	}
	
	@Override
	public void layoutFigure() {
		// x is a running offset from the aligned edge. Columns stack outward from it in this
		// order: marker space, range bars, row totals, then the TPO rows. With w reduced when the
		// volume profile is adjacent, that space stays free on the right.
		super.layoutFigure();
		GraphContext gc = getGraphContext();
		double w = bounds.getWidth();
		double x = 0;
		if (showVP && adjacentVpSide) w -= vpWidth;
		
		TPOProfile data = getProfile().profile;
		PriceScale range = gc.getPriceScale();
		
		// Draw the interval range stuff
		if (!leftAligned) {
			// Right-aligned with the close marker drawn past the right edge, 16 px are kept free
			// for it.
			if (extendRight && closeMarker.isEnabled()) x += 16;
		}
		if (ibRange.isEnabled()) {
			// Each range bar is 3 px wide and advances x by 4, leaving a 1 px gap. Right-aligned
			// with x=16, the IB bar sits at w-19, and the open-range bar at w-23.
			double offset = bounds.getX() + (leftAligned ? x : w - x - 3);
			x += 4;
			ibRangeRect = rectFromPoints(createPoint(offset, range.toY(data.getRangeHigh())), createPoint(offset + 3, range.toY(data.getRangeLow())));
		} else ibRangeRect = newRect(0,0,0,0);

		if (openRange.isEnabled()) {
			double offset = bounds.getX() + (leftAligned ? x : w - x - 3);
			x += 4;
			openRangeRect = rectFromPoints(createPoint(offset, range.toY(data.getSecondaryRangeHigh())), createPoint(offset + 3, range.toY(data.getSecondaryRangeLow())));
		} else openRangeRect = newRect(0,0,0,0);
		
		// Draw the total volume if enabled
		if (rowTotals.isEnabled()) {
			volumeX = bounds.getX() + (leftAligned ? x : w - x);
			// The column is reserved as wide as the text of the largest row total, plus 4 px.
			x += getTextWidth(""+data.getMaxRowTotal(), rowTotals.getFont()) + 4;
		}

		ProfileRowPainter lastRow = null;
		ArrayList<ProfileRowPainter> rows = new ArrayList<ProfileRowPainter>();
		// Rows grow right from startx when left-aligned and left from it otherwise, which is why
		// the rectangle's x is x2-rdw in that case.
		double startx = bounds.getX() + (leftAligned ? x : w - x);
		for (TPOLevel rd : data.getLevels()) {
			// Row width is cellWidth times the number of cells, so 6 cells at 8 px give 48 px.
			double rdw = cellWidth*rd.getCells().size(), x2 = startx;
			double y1 = range.toY(rd.getLow()), y2 = range.toY(rd.getHigh());
			double y = min(y1, y2);
			double yh = max(y1, y2);
			// The row is shifted down by half a tick in pixels and is at least 1 px tall. Each
			// painter receives the previous row.
			ProfileRowPainter rr = new ProfileRowPainter(this, rd, lastRow, 
					createRect(leftAligned ? x2 : x2-rdw, y + range.getPixelsPerTick()/2.0, rdw, max(yh-y, 1)));
			lastRow = rr;
			rows.add(rr);
		}
		// Extents start inverted so the first rectangle examined replaces them. Range bars only
		// widen the horizontal extent, and rows set both extents.
		double maxx = -Double.MAX_VALUE, minx = Double.MAX_VALUE, miny = Double.MAX_VALUE, maxy = -Double.MAX_VALUE;
		if (ibRange.isEnabled()) {
			if (ibRangeRect.getX() < minx) minx = ibRangeRect.getX();
			if (ibRangeRect.getMaxX() > maxx) maxx = ibRangeRect.getMaxX();
		}
		if (openRange.isEnabled()) {
			if (openRangeRect.getX() < minx) minx = openRangeRect.getX();
			if (openRangeRect.getMaxX() > maxx) maxx = openRangeRect.getMaxX();
		}
		for(ProfileRowPainter rp : rows) {
			if (rp.bounds.getX() < minx) minx = rp.bounds.getX();
			if (rp.bounds.getMaxX() > maxx) maxx = rp.bounds.getMaxX();
			if (rp.bounds.getY() < miny) miny = rp.bounds.getY();
			if (rp.bounds.getMaxY() > maxy) maxy = rp.bounds.getMaxY();
		}
		// 16 px of padding leaves room for the marker triangles, which are drawn 8 px in from
		// these edges.
		if (openMarker.isEnabled()) minx -= 16;
		if (closeMarker.isEnabled()) maxx += 16;
		
		profileBounds = rectBetween(minx, miny, maxx, maxy);
		tpoRows = rows;
		
		// Layout Profile Data if showVP is enabled
		VolumeProfile td = getProfile().profileTotals;
		ArrayList<ProfileLevel> profileRows = new ArrayList<ProfileLevel>();
		// Volume bars need both the totals and the setting. Otherwise volumeRows becomes an empty
		// list, so stale levels are not hit-tested.
		if (td != null && showVP && td.getLevels() != null) {
			VolumeLevel pocLevel = td.getPOCLevel();
			for (VolumeLevel level : td.getLevels()) {
				// Each bar's width is set by comparing its volume to the POC level's volume and
				// scaling vpWidth, with a floor of 2 px.
				double w2 = max(level.getVolume()/pocLevel.getVolume()*vpWidth, 2);
				double y1 = range.toY(level.getLow()), y2 = range.toY(level.getHigh());
				// With the TPO rows right-aligned, bars start at lmax and grow right. Otherwise
				// they end at maxx2 and grow left.
				boolean left = !leftAligned;
				// maxx2 is the right edge of the volume column. It is pushed out so the column
				// never starts left of startx.
				double maxx2 = extendRight ? gc.getBounds().getMaxX(): profileBounds.getMaxX()+vpWidth;
				if (maxx2 - vpWidth < startx) maxx2 = startx+vpWidth;
				// Compute the left and right edges of the volume profile so it does not overlap the price profile
				double lmax = 0;
				if (leftAligned) {
					lmax = maxx2-vpWidth;
					if (adjacentVpSide) {
						// Adjacent and left-aligned, the column ends 2 px before the TPO block's
						// left edge.
						lmax = profileBounds.getX()-vpWidth-2;
						maxx2 = lmax + vpWidth;
					}
				}
				else {
					lmax = maxx2-vpWidth;
					if (adjacentVpSide) {
						lmax = maxx2 - vpWidth;
						// Adjacent and right-aligned, the column is moved 2 px past the TPO block
						// if it would overlap it.
						if (lmax < profileBounds.getMaxX()) {
							lmax = profileBounds.getMaxX()+2;
						}
					} else {
						// Not adjacent and right-aligned, the column starts at the component's
						// start point.
						lmax = startPoint.getX();
						maxx2 = lmax+vpWidth;
					}
				}
				profileRows.add(new ProfileLevel(level, createRect(left ? lmax : maxx2-w2, min(y1, y2), w2, max(abs(y1-y2), 2)), left,
						showVpBA, vpAskColor, vpBidColor, vpVolFont));
			}
			volumeRows = profileRows;
		} else volumeRows = profileRows;
	}
	
	@Override
	public void drawFigure(FXGraphics2D gc) {
		GraphContext egc = getGraphContext();
		// Later fills paint over earlier ones, so the order is: background, level lines, markers,
		// range bars, value-area fill, rows, then the volume profile.
		if (fillColor.isEnabled()) {
			gc.setColor(fillColor.getValue()==null ? getDefaults().SHAPE_FILL : fillColor.getValue());
			gc.fill(bounds);
		}
		PriceScale range = egc.getPriceScale();
		Ticker ticker = egc.getDataContext().getTicker();
		TPOProfile dp = getProfile().profile;
		drawLevelLine(gc, midLine, "M:", (dp.getHigh()+dp.getLow())/2);
		drawLevelLine(gc, highLine, "H:", dp.getHigh());
		drawLevelLine(gc, lowLine, "L:", dp.getLow());
		if (pocLine.isEnabled()) {
			TPOLevel p = dp.getPOCLevel();
			if (p != null) {
				drawLevelLine(gc, pocLine, "P:", (p.getLow()+p.getHigh())/2);
			}
		}
		double y1 = range.toY(dp.getRangeHigh());
		double y2 = range.toY(dp.getRangeLow());
		// Each extension is measured in pixels from the range edges and converted back to a
		// tick-rounded price. For example, a ratio of 0.5 offsets by half the range's pixel
		// height.
		double rh = y1-y2;
		if (ibrExtTop1.isEnabled()) drawLevelLine(gc, ibrExtTop1, "E1:", ticker.round(range.toValue(y1+rh*ibrExt1Ratio)));
		if (ibrExtBottom1.isEnabled())drawLevelLine(gc, ibrExtBottom1, "E1:",  ticker.round(range.toValue(y2-rh*ibrExt1Ratio)));
		
		if (ibrExtTop2.isEnabled()) drawLevelLine(gc, ibrExtTop2, "E2:", ticker.round(range.toValue(y1+rh*ibrExt2Ratio)));
		if (ibrExtBottom2.isEnabled())drawLevelLine(gc, ibrExtBottom2, "E2:",  ticker.round(range.toValue(y2-rh*ibrExt2Ratio)));

		if (ibrExtTop3.isEnabled()) drawLevelLine(gc, ibrExtTop3, "E3:", ticker.round(range.toValue(y1+rh*ibrExt3Ratio)));
		if (ibrExtBottom3.isEnabled())drawLevelLine(gc, ibrExtBottom3, "E3:",  ticker.round(range.toValue(y2-rh*ibrExt3Ratio)));

		if (ibrExtTop4.isEnabled()) drawLevelLine(gc, ibrExtTop4, "E4:", ticker.round(range.toValue(y1+rh*ibrExt4Ratio)));
		if (ibrExtBottom4.isEnabled())drawLevelLine(gc, ibrExtBottom4, "E4:",  ticker.round(range.toValue(y2-rh*ibrExt4Ratio)));

		// Draw the marker lines if enabled
		if (leftAligned) {
			if (openMarker.isEnabled()) {
				double y = range.toY(dp.getOpen());
				// The translate back restores the transform for the fills that follow.
				gc.translate(this.profileBounds.getX()+8, y);
				gc.setColor(openMarker.getColor());
				gc.fill(openMarkerShape);
				gc.translate(-(this.profileBounds.getX()+8), -y);
			}
		} else {
			if (closeMarker.isEnabled()) {
				double y = range.toY(dp.getClose());
				gc.translate(this.profileBounds.getMaxX()-8, y);
				gc.setColor(closeMarker.getColor());
				gc.fill(closeMarkerShape);
				gc.translate(-(this.profileBounds.getMaxX()-8), -y);
			}
		}
		
		// Draw the first hour range if enabled
		if (ibRange.isEnabled()) {
			gc.setColor(ibrColor);
			gc.fill(ibRangeRect);
		}
		if (openRange.isEnabled()) {
			gc.setColor(orColor);
			gc.fill(openRangeRect);
		}
		
		// draw range if necessary
		int[] valueArea = new int[] {-1,-1};
		if (showValueArea) valueArea = 
				pocMethod == Enums.PocMethod.VOLUME ? dp.computeVolumeValueArea(valueAreaPercent) : dp.computeValueArea(valueAreaPercent);
		final int maxARow = valueArea[1], minARow = valueArea[0];
		java.util.List<ProfileRowPainter> rows = tpoRows;
		if (showValueArea && maxARow >= 0 && minARow >= 0 && !rows.isEmpty()) {
			// Indices are clamped to the last row, so an index of 12 with 10 rows becomes 9.
			int maxRow = maxARow < rows.size() ? maxARow : rows.size()-1;
			int minRow = minARow < rows.size() ? minARow : rows.size()-1;
			ProfileRowPainter rr1 = rows.get(maxRow);
			ProfileRowPainter rr2 = rows.get(minRow);
			
			if (rangeFill.isEnabled()) {
				gc.setColor(rangeFill.getColor());
				// The fill runs from the start point to the graph's right edge when extended, or
				// to the end point otherwise. It spans from the upper row's top to the lower row's
				// bottom.
				gc.fill(rectBetween(startPoint.getX(), rr1.bounds.getY(), extendRight? egc.getBounds().getMaxX() : endPoint.getX(), rr2.bounds.getMaxY()));
			}

			drawLevelLine(gc, rangeLines, "", rr1.level.getHigh());
			drawLevelLine(gc, rangeLines, "", rr2.level.getLow());
		}
		for(ProfileRowPainter rp : rows) {
			rp.draw(gc, valueArea);
			if (leftAligned && closeMarker.isEnabled() && rp.level.contains(dp.getClose())) {
				double y = range.toY(dp.getClose());
				gc.translate(rp.bounds.getMaxX()+8, y);
				gc.setColor(closeMarker.getColor());
				gc.fill(closeMarkerShape);
				gc.translate(-(rp.bounds.getMaxX()+8), -y);
			} else if (!leftAligned && openMarker.isEnabled() && rp.level.contains(dp.getOpen())) {
				double y = range.toY(dp.getOpen());
				gc.translate(rp.bounds.getX()-8, y);
				gc.setColor(openMarker.getColor());
				gc.fill(openMarkerShape);
				gc.translate(-(rp.bounds.getX()-8), -y);
			}
		}
		// Draw the Volume Profile Rows if enabled
		VolumeProfile td = getProfile().profileTotals;
		java.util.List<ProfileLevel> volRows = volumeRows;
		// Returning early still draws the overlay and selection, which every exit needs to keep.
		if (td == null || isEmpty(volRows)) {
			drawOverlay(gc);
			drawSelection(gc);
			return;
		}
		// Volume value-area indices refer to volRows and are clamped the same way as the TPO ones.
		int[] valueArea2 = showVPVA ? td.getValueArea(vpVAP) : new int[] {-1,-1};
		int maxARow2 = valueArea2[1], minARow2 = valueArea2[0];
		if (showVPVA && maxARow2 >= 0 && minARow2 >= 0) {
			if (maxARow2 >= volRows.size()) maxARow2 = volRows.size()-1;
			if (minARow2 >= volRows.size()) minARow2 = volRows.size()-1;
			ProfileLevel pr1 = volRows.get(maxARow2), pr2 = volRows.get(minARow2);
			
			if (vpRangeFill.isEnabled()) {
				y1 = pr1.bounds.getY();
				y2 = pr2.bounds.getMaxY();
				// The horizontal span follows the same side rules layoutFigure used to place the
				// volume column.
				double minx = startPoint.getX();
				double maxx = extendRight? egc.getContentBounds().getMaxX() : endPoint.getX();
				if (leftAligned) {
					if (adjacentVpSide) {
						minx = startPoint.getX() - vpWidth;
						maxx = startPoint.getX();
					} else {
						minx = maxx - vpWidth;
					}
				} else {
					if (adjacentVpSide) {
						minx = maxx - vpWidth;
					} else {
						minx = startPoint.getX();
						maxx = minx + vpWidth;
					}
				}
				gc.setColor(vpRangeFill.getValue());
				gc.fill(rectBetween(minx, y1, maxx, y2));
			}

			drawLevelLine(gc, vpRangeLines, "", pr1.levelInfo.getHigh());
			drawLevelLine(gc, vpRangeLines, "", pr2.levelInfo.getLow());
		}
		
		if (vpPocLine.isEnabled()) {
			VolumeLevel p = td.getPOCLevel();
			if (p != null) {
				drawLevelLine(gc, vpPocLine, "P:", (p.getLow()+p.getHigh())/2);
			}
		}
		for (int i=0; i < volRows.size(); i++) {
			ProfileLevel pr = volRows.get(i);
			// Colour priority is POC colour first, then value-area colour for indices inside the
			// range, then the plain bar colour. With the value area off, both bounds are -1, so no
			// index matches.
			Color color = vpBarColor;
			if (vpPocColor.isEnabled() && pr.levelInfo.isPOC()) color = vpPocColor.getValue();
			else if (showVPVA && vpVaBarColor.isEnabled()) {
				if (i >= minARow2 && i <= maxARow2) color = vpVaBarColor.getValue();
			}
			pr.draw(gc, color);
		}
		drawOverlay(gc);
		drawSelection(gc);
	}
	
  public void drawLevelLine(FXGraphics2D gc, LineInfo li, String label, double level) {
    // The label is drawn at the right end of the line or to the left of its start
    if (!li.isEnabled()) return;
    // The line runs from the start point to the end point, or to the graph's right edge when
    // extended.
    GraphContext egc = getGraphContext();
    Rectangle2D bounds = egc.getBounds();
    double x1 = startPoint.getX();
    double x2 = extendRight ? bounds.getMaxX() : endPoint.getX();
		PriceScale range = egc.getPriceScale();
		double y1 = range.toY(level);
		if (lineFont.isEnabled()) {
	    Ticker ticker = egc.getDataContext().getTicker();
			String label2 = ticker.format(ticker.round(level));
			if (label != "") label2 = label+" "+label2;
			TextLabel tl = createLabel(label2, lineFont.getFont());
			boolean showLeft = leftAligned;
			// Left-aligned with a non-adjacent volume profile, the label moves to the start side,
			// because the volume column occupies the right end.
			if (showVP && showLeft && !adjacentVpSide) showLeft = false;
			if (showLeft) {
				tl.draw(gc, x2-tl.getWidth(), y1-tl.getHeight()/2);
				// The line is shortened so it stops 2 px before the label.
				x2 -= (tl.getWidth()+2);
			} else {
				// With a 40 px label and a start at 100, the label spans 56 to 96 and the line
				// begins at 98.
				double x = startPoint.getX()-tl.getWidth()-6;
				tl.draw(gc, x+2, y1-tl.getHeight()/2);
				x1 = x + (tl.getWidth()+4);
			}
		}
	  // The line style is applied after the label is drawn, so the label is not drawn in the
	  // line's style.
	  applyLine(gc, li);
    gc.drawLine(x1, y1, x2, y1);
  }



}
