/*
 * Lays out and paints one market profile session on a price chart: its rows of blocks, an optional
 * volume profile beside them, open and close arrows, range bars, value area fills, and horizontal
 * price lines that can run right across later bars. layout turns the profile data and the chart's
 * coordinate mapping into cached rows, bars, shapes and line end points. draw, contains, isVisible
 * and getPopupMessage then read only that cache, so layout must run before them for the current
 * chart state. Neighbouring figures are found through study.figures, and a figure can read its
 * previous or next neighbour's laid-out startX to sit beside it or stop its own extent at it.
 */
package com.melsanex.platform.premium_study.order_flow.tpo;

import com.melsanex.common.OSUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.DataContext;
import com.melsanex.platform.sdk.common.DataSeries;
import com.melsanex.platform.sdk.common.DrawContext;
import com.melsanex.platform.sdk.common.Instrument;
import com.melsanex.platform.sdk.common.PathInfo;
import com.melsanex.platform.sdk.common.Util;
import com.melsanex.platform.sdk.common.X11Colors;
import com.melsanex.platform.sdk.draw.Figure;
import com.melsanex.platform.sdk.profile.TPOBlock;
import com.melsanex.platform.sdk.profile.TPOLevel;
import com.melsanex.platform.sdk.profile.TPOProfile;
import com.melsanex.platform.sdk.profile.VolumeLevel;
import com.melsanex.platform.sdk.profile.VolumeProfile;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * One figure per profile period owned by a TPOStudy; most settings are read live from study on
 * each layout or draw call, so changing a study option takes effect on the next pass.
 */
public class TpoProfileFigure extends Figure {

	final TPOStudy study;
	/**
	 * The per-period profile whose levels become the rows; it may be replaced from outside between
	 * layouts.
	 */
	TPOProfile profile;
	/**
	 * Volume profile drawn next to the rows; may be null, and every use checks for that.
	 */
	VolumeProfile totalProfile;

	/**
	 * Session flags that choose between the RTH and ETH options in the label checks and compact
	 * placement.
	 */
	boolean ethSession = false;
	boolean rthSession = false;
	boolean isLast = false;

	long sessionTimes[] = null;
	int maxLevelCount = 0; // Largest number of TPO blocks in a row
	
	/**
	 * Left-pointing close marker built by layout; null when the close arrow option is off.
	 */
	private Path2D closeArrow = null;
	/**
	 * Right-pointing open marker built by layout; null only until the first layout with the open
	 * arrow option on.
	 */
	private Path2D openArrow = null;
	/**
	 * Thin vertical bars spanning the primary and secondary ranges; null when their options are
	 * off.
	 */
	private Rectangle2D primaryRange = null;
	private Rectangle2D secondaryRange = null;
	
	List levelBars = new ArrayList();		// TPO Levels
	/**
	 * One ProfileLevelBar per totalProfile level, in the same order as totalProfile.getLevels(),
	 * which the value area indices rely on.
	 */
	private List summaryBars = new ArrayList();	// Volume profile bars

	/**
	 * Indices into levelBars of the value area's top and bottom rows; -1 until a layout finds a
	 * two-element value area.
	 */
	private int highIndex = -1;
	private int lowIndex = -1;

	/**
	 * Same as highIndex and lowIndex, but for summaryBars and the volume value area.
	 */
	private int summaryHighIndex = -1;
	private int summaryLowIndex = -1;

	/**
	 * -999 means this figure has not been laid out yet; a previous neighbour checks for it before
	 * trusting startX as its own right edge. endX is where the profile's time box ends on screen.
	 */
	private double startX = -999, endX;
	/**
	 * Right edge of the widest row, kept so drawLabel can stop start-of-day lines from ending
	 * inside the rows.
	 */
	private double maxLevelX;
	/**
	 * Screen x where the POC line stops, or -1 when no extension applies; layout recomputes it on
	 * every pass.
	 */
	private int extendX;
	/**
	 * Same as extendX, for the volume profile's POC line.
	 */
	private int summaryExtendX;
	/**
	 * Screen x where the value area high and low lines stop; -1 when they are not extended.
	 */
	private int highLineX;
	private int lowLineX;
	/**
	 * Width of one block column; starts at study.tpoWidth and may shrink in layout to fit the time
	 * box.
	 */
	double levelWidth;
	boolean sizeByVolume;

	/**
	 * Rectangles that carry single-print rows to the right; filled in draw and tested in
	 * isVisible.
	 */
	private List extensionRects;
	/**
	 * When set, draw links this profile's close to the linked figure's open with a red line.
	 */
	TpoProfileFigure linkedFigure;
	/**
	 * Cached neighbours in study.figures, filled lazily by findNext and findPrevious.
	 */
	TpoProfileFigure nextFigure, prevFigure;

	/**
	 * Copies the study's width and sizing defaults; layout refreshes both, so these values only
	 * matter before the first layout.
	 */
	TpoProfileFigure(TPOStudy study, TPOProfile profile, VolumeProfile totalProfile) {
		this.study = study;
		this.levelWidth = study.tpoWidth;
		this.sizeByVolume = study.sizeByVolume;
		this.extensionRects = new ArrayList();
		nextFigure = prevFigure = null;
		this.profile = profile;
		this.totalProfile = totalProfile;
	}

	/**
	 * Returns the figure after the given one in study.figures, or null when it is last or absent.
	 * The first non-null answer is kept in nextFigure and returned from then on without consulting
	 * the list again.
	 */
	private TpoProfileFigure findNext(TpoProfileFigure figure) {
		if (nextFigure != null) return nextFigure;
		List figures = study.figures;
		if (Util.isEmpty(figures)) return null;
		int idx = figures.indexOf(figure);
		if (idx < 0 || idx >= figures.size() - 1) return null;
		nextFigure = (TpoProfileFigure)figures.get(idx + 1);
		return nextFigure;
	}

	/**
	 * Mirror of findNext: index 0 and missing figures give null, and a found neighbour is cached
	 * in prevFigure.
	 */
	private TpoProfileFigure findPrevious(TpoProfileFigure figure) {
		if (prevFigure != null) return prevFigure;
		List figures = study.figures;
		if (Util.isEmpty(figures)) return null;
		int idx = figures.indexOf(figure);
		if (idx <= 0 || idx >= figures.size()) return null;
		prevFigure = (TpoProfileFigure)figures.get(idx - 1);
		return prevFigure;
	}

	/**
	 * The POC line shows only when its path is enabled and the session setting matches this
	 * figure; "BOTH" always matches, and any other value hides it.
	 */
	boolean isProfileLabelShown() {
		if (!study.pocLine.isEnabled()) return false;
		if ("BOTH".equals(study.pocLineSessions)) return true;
		if ("RTH".equals(study.pocLineSessions)) return rthSession;
		if ("ETH".equals(study.pocLineSessions)) return ethSession;
		return false;
	}

	/**
	 * Same rule as isProfileLabelShown, applied to the volume profile POC line and its own session
	 * setting.
	 */
	boolean isTotalLabelShown() {
		if (!study.totalPocLine.isEnabled()) return false;
		if ("BOTH".equals(study.totalPocLineSessions)) return true;
		if ("RTH".equals(study.totalPocLineSessions)) return rthSession;
		if ("ETH".equals(study.totalPocLineSessions)) return ethSession;
		return false;
	}

	/**
	 * Estimates the horizontal space the figure uses: the widest row plus fixed allowances for
	 * each enabled marker and the volume profile. Compact layout uses it to place the next figure,
	 * e.g. widest row 40 with both arrows on gives 40+10+6 = 56.
	 */
	double computeTotalWidth() {
		double maxWidth = 0;
		for(TpoProfileRow bar : (List<TpoProfileRow>)levelBars) {
			if (bar.bounds.getWidth() > maxWidth) maxWidth = bar.bounds.getWidth();
		}
		if (study.openArrow.isEnabled()) maxWidth += 10.0;
		if (study.closeArrow.isEnabled()) maxWidth += 6.0;
		if (study.showRange) maxWidth += 5;
		if (study.showSecondaryRange) maxWidth += 5;
		if (study.showVolumeProfile && totalProfile != null) maxWidth += (study.volumeProfileWidth + 8.0);
		return maxWidth;
	}

	/**
	 * Checks run in order. A profile starting at or after the visible end is hidden. Any extended
	 * line that reaches past the left edge of the chart keeps the figure visible, and so does an
	 * extension value of -1. Any single-print rectangle crossing the bounds also keeps it visible.
	 * Otherwise intraday profiles that ended more than one profile bar before the visible start
	 * are hidden, and all others stay visible.
	 */
	@Override
	public boolean isVisible(DrawContext ctx) {
		if (ctx == null || ctx.getDataContext() == null || study.pocLine == null) return false;
		DataSeries series = ctx.getDataContext().getDataSeries();
		Rectangle bounds = ctx.getBounds();
		if (bounds == null)	return false;
		if (profile.getStartTime() >= series.getVisibleEndTime()) return false;
		if ((extendX == -1 || extendX > bounds.x) && study.extendPocLine && isProfileLabelShown()) return true;
		if ((summaryExtendX == -1 || summaryExtendX > bounds.x) && study.extendTotalPocLine && isTotalLabelShown()) return true;
		if (study.valueAreaLine.isEnabled() && study.extendValueAreaLines && (highLineX == -1 || highLineX > bounds.x)) return true;
		if (study.valueAreaLine.isEnabled() && study.extendValueAreaLines && (lowLineX == -1 || lowLineX > bounds.x)) return true;
		if (study.singlePrintExtensions.isEnabled() && !extensionRects.isEmpty()) {
			for(Rectangle2D rect : (List<Rectangle2D>)extensionRects) {
				if (rect.intersects(bounds)) return true;
			}
		}
		BarSize barSize = study.getProfileBarSize();
		if (barSize.isIntraday() && profile.getEndTime() + barSize.getSizeMillis() < series.getVisibleStartTime()) return false;
		return true;
	}

	/**
	 * Hit-tests the cached rows first and then the volume bars; row tests receive the point
	 * truncated to int.
	 */
	@Override
	public boolean contains(double x, double y, DrawContext ctx) {
		for(TpoProfileRow bar : (List<TpoProfileRow>)levelBars) {
			if (bar.containsPoint((int)x, (int)y)) return true;
		}
		for(ProfileLevelBar bar : (List<ProfileLevelBar>)summaryBars) {
			if (bar.bounds.contains(x, y)) return true;
		}
		return false;
	}

	/**
	 * Builds the hover text. A header with high, low, close, value area and POC is always built,
	 * and the value area is recomputed from the current settings. Details are then appended for
	 * the first row under the point, or failing that the first volume bar. If neither is hit, null
	 * is returned and the header is dropped. Only the row branch appends the expand and split
	 * hints.
	 */
	@Override
	public String getPopupMessage(double x, double y, DrawContext ctx) {
		Instrument instrument = ctx.getDataContext().getInstrument();
		int vArr[] = study.volumeValueArea ? profile.computeVolumeValueArea(study.valueAreaPercent) : profile.computeValueArea(study.valueAreaPercent);
		String msg = study.get("LBL_HIGH") + ": " + instrument.format(profile.getHigh()) + "\n";
		msg += study.get("LBL_LOW") + ": " + instrument.format(profile.getLow()) + "\n";
		msg += study.get("LBL_CLOSE") + ": " + instrument.format(profile.getClose()) + "\n";
		msg += study.get("LBL_VAH") + ": " + instrument.format(profile.getValueAreaHigh(vArr)) + "\n";
		msg += study.get("LBL_VAL") + ": " + instrument.format(profile.getValueAreaLow(vArr)) + "\n";
		if (profile.getPOCLevel() != null) msg += study.get("LBL_POC") + ": " + instrument.format(profile.getPOCLevel().getPrice()) + "\n";
		msg += "-----------------------\n";
		for(TpoProfileRow bar : (List<TpoProfileRow>)levelBars) {
			if (!bar.containsPoint((int)x, (int)y)) continue;
			TPOLevel level = bar.level;
			msg += study.get("LBL_PRICE_RANGE") + ": " + instrument.format(level.getLow()) + " - " + instrument.format(level.getHigh()) + "\n";
			msg += study.get("LBL_VOLUME") + ": " + study.formatVolume(level.getVolume()) + "\n";
			if (level.getBidVolume() > 0) msg += study.get("LBL_BID_VOLUME") + ": " + study.formatVolume(level.getBidVolume()) + "\n";
			if (level.getAskVolume() > 0) msg += study.get("LBL_ASK_VOLUME") + ": " + study.formatVolume(level.getAskVolume()) + "\n";
			if (level.getDelta() != 0) msg += study.get("LBL_DELTA") + ": " + study.formatVolume(level.getDelta()) + "\n";
			if (totalProfile != null && totalProfile.getTotalVolume() > 0) {
				msg += "-----------------------\n";
				if (totalProfile.getTotalVolume() > 0) msg += study.get("LBL_TOTAL_VOLUME") + ": " + study.formatVolume(totalProfile.getTotalVolume()) + "\n";
				if (totalProfile.getAskVolume() > 0) msg += study.get("LBL_TOTAL_ASK_VOLUME") + ": " + study.formatVolume(totalProfile.getAskVolume()) + "\n";
				if (totalProfile.getBidVolume() > 0) msg += study.get("LBL_TOTAL_BID_VOLUME") + ": " + study.formatVolume(totalProfile.getBidVolume()) + "\n";
				if (totalProfile.getDelta() != 0) msg += study.get("LBL_TOTAL_DELTA") + ": " + study.formatVolume(totalProfile.getDelta()) + "\n";
			}
			msg += "-----------------------\n";
			msg += study.get("LBL_SHIFT_CLICK_EXPAND") + "\n";
			// The split hint names the modifier key that matches the running platform.
			msg += study.get(OSUtil.isMac() ? "LBL_CMD_CLICK_SPLIT" : "LBL_CTRL_CLICK_SPLIT");
			return msg;
		}
		for(ProfileLevelBar bar : (List<ProfileLevelBar>)summaryBars) {
			if (!bar.bounds.contains(x, y)) continue;
			VolumeLevel level = bar.level;
			msg += study.get("LBL_PRICE_RANGE") + ": " + instrument.format(level.getLow()) + " - " + instrument.format(level.getHigh()) + "\n";
			msg += study.get("LBL_VOLUME") + ": " + study.formatVolume(level.getVolume()) + "\n";
			if (level.getBidVolume() > 0) msg += study.get("LBL_BID_VOLUME") + ": " + study.formatVolume(level.getBidVolume()) + "\n";
			if (level.getAskVolume() > 0) msg += study.get("LBL_ASK_VOLUME") + ": " + study.formatVolume(level.getAskVolume()) + "\n";
			if (level.getDelta() != 0) msg += study.get("LBL_DELTA") + ": " + study.formatVolume(level.getDelta()) + "\n";
			if (totalProfile != null && totalProfile.getTotalVolume() > 0) {
				msg += "-----------------------\n";
				if (totalProfile.getTotalVolume() > 0) msg += study.get("LBL_TOTAL_VOLUME") + ": " + study.formatVolume(totalProfile.getTotalVolume()) + "\n";
				if (totalProfile.getAskVolume() > 0) msg += study.get("LBL_TOTAL_ASK_VOLUME") + ": " + study.formatVolume(totalProfile.getAskVolume()) + "\n";
				if (totalProfile.getBidVolume() > 0) msg += study.get("LBL_TOTAL_BID_VOLUME") + ": " + study.formatVolume(totalProfile.getBidVolume()) + "\n";
				if (totalProfile.getDelta() != 0) msg += study.get("LBL_TOTAL_DELTA") + ": " + study.formatVolume(totalProfile.getDelta()) + "\n";
			}
			return msg;
		}
		return null;
	}

	/** Compute the location of the TPO levels */
	@Override
	public void layout(DrawContext ctx) {
		// Stored on the study because drawLabel reads the chart bounds from there. The steps below
		// move a left cursor past each optional marker, lay out rows from that point, and then
		// derive the value area, line extensions, single-print rectangles and volume bars from the
		// finished rows.
		study.chartBounds = ctx.getBounds();
		List levels = profile.getLevels();
		DataContext dataCtx = ctx.getDataContext();
		DataSeries series = dataCtx.getDataSeries();		
		Instrument instrument = ctx.getDataContext().getInstrument();
		BarSize profBarSize = study.getProfileBarSize();
		// Daily profiles on a daily chart use the whole day as their time box instead of the
		// session times.
		boolean maximizeWidth = profBarSize.getIntervalMinutes()==1440 && ctx.getDataContext().getChartBarSize().getIntervalMinutes()==1440;
		// Start of day replaces the session start only outside RTH mode and only with the
		// daily-on-daily case.
		boolean sod = study.useStartOfDay && !dataCtx.isRTH() && maximizeWidth;
		long startTime = sod ?  instrument.getStartOfDay(profile.getSessionStartTime(), false) : profile.getSessionStartTime();
		long endTime = maximizeWidth ? instrument.getEndOfDay(profile.getSessionStartTime(), false) : profile.getSessionEndTime();
		startX = ctx.translateTime(startTime);
		// In compact layout, the RTH part of a split session or a merged profile sits just right
		// of the previous figure. Example: previous startX 100 and total width 56 give startX =
		// 161.
		if (study.isCompactLayout()) {
			TpoProfileFigure previous = null;
			if (study.isSplitSessions() && rthSession) previous = findPrevious(this);
			else {
				if (study.mergedProfiles.contains(profile.getStartTime())) previous = findPrevious(this);
			}
			if (previous != null) startX = (int)(previous.startX + previous.computeTotalWidth() + 5);
		}
		endX = ctx.translateTime(endTime);
		// The time box ends where the next figure starts, using its laid-out startX when it has
		// one. Otherwise its session start is translated with the same start-of-day rule.
		TpoProfileFigure next = findNext(this);
		if (next != null && next.profile != null) {
			if (next.startX != -999) endX = next.startX;
			else endX = ctx.translateTime(sod ? instrument.getStartOfDay(next.profile.getSessionStartTime(), false) : next.profile.getSessionStartTime());
		}
		// The per-profile set can switch volume sizing on for this profile but never off.
		sizeByVolume = study.sizeByVolume;
		if (!sizeByVolume && study.sizeByVolumeProfiles.contains(profile.getStartTime())) sizeByVolume = true;
		// Half a tick in pixels, rounded; rows are shifted down by it when each level is a single
		// tick.
		int tickSize = (int)Math.round(ctx.getTickHeight()/2.0);
		float closePrice = profile.getClose();
		// Working x position; the startX field keeps the profile start
		double left = startX;
		// closeY is final here; closeX is replaced by the result of layoutLevels.
		double closeX = left+5, closeY = ctx.translateValue(closePrice);
		List bars = new ArrayList();
		// Check if profile is in the future
		boolean isFuture = profile.getEndTime() > ctx.getDataContext().getCurrentTime();
		Rectangle bounds = study.chartBounds;
		int right = bounds.x + bounds.width;
		// If the profile is in the future, pull the start location over to ensure
		// it can fit onto the screen.
		if (isFuture && left < bounds.x && (endX-left) > study.volumeProfileWidth) {
			left = bounds.x;
		}
		DataSeries dataSeries = ctx.getDataContext().getDataSeries();
		// Total Profile
		if (study.showVolumeProfile && totalProfile != null && study.volumeProfileLeft) left += study.volumeProfileWidth + 2.0;
		// Open arrow
		int w = 3;
		int h = 6;
		// Triangle pointing right at the open price. For left L, its base runs at L+2 from y-6 to
		// y+6 and its tip is at L+9, so moving the cursor by 10 clears it.
		if (study.openArrow.isEnabled()) {
			Path2D.Double arrow = new Path2D.Double();
			double x = left+w+2;
			double y = ctx.translateValue(profile.getOpen());
			arrow.moveTo(x-w, y-h);
			arrow.lineTo(x+2+w-1, y);
			arrow.lineTo(x-w, y+h);
			arrow.closePath();
			openArrow = arrow;
			left += 10;
		}
		// Each range bar is 3 px wide and runs from the screen y of the range high to the range
		// low; the cursor moves by 4, leaving a 1 px gap.
		if (study.showRange) {
			int y = ctx.translateValue(profile.getRangeHigh());
			primaryRange = TPOStudy.createRect(left, y, 3, ctx.translateValue(profile.getRangeLow()) - y);
			left += 4.0;
		} else primaryRange = null;
		if (study.showSecondaryRange) {
			int y = ctx.translateValue(profile.getSecondaryRangeHigh());
			secondaryRange = TPOStudy.createRect(left, y, 3, ctx.translateValue(profile.getSecondaryRangeLow()) - y);
			left += 4.0;
		} else secondaryRange = null;
		// Reserves room left of the rows for the widest count string plus 4 px, e.g. a maximum of
		// 12 blocks reserves the width of "12" + 4. draw writes the counts into this gap.
		if (study.levelCounts.isEnabled()) {
			int count = 0;
			for(TPOLevel level : (List<TPOLevel>)levels) {
				if (level.getBlocks().size() > count) count = level.getBlocks().size();
			}
			left += Util.strWidth(""+count, study.levelCounts.getFont()) + 4;
		}
		// Reset each pass so an earlier fit-to-box shrink does not persist.
		levelWidth = study.tpoWidth;
		
		// Find the maximum number of blocks in any row
		int maxLevels = 0;
		for(TPOLevel level : (List<TPOLevel>)levels) {
			List<TPOBlock> blocks = level.getBlocks();
			int levelCount = blocks.size();
			if (sizeByVolume) {
				// When sizing by volume, the row length runs to the period index of the row's last
				// block, as layoutLevels draws it. So every level must then hold at least one block.
				TPOBlock lastBlock = blocks.get(blocks.size()-1);
				levelCount = profile.getPeriodIndex(lastBlock.getTime()) + 1;
			}
			if (levelCount > maxLevels) maxLevels = levelCount;
		}
		maxLevelCount = maxLevels;

		// Adjust the level size to fit within it's time box
		if (study.fitToTimeBox && !study.isCompactLayout()) {
			double width = (endX-left);
			// Shrinks columns only when they overflow the time box. Example: box 200 px, 25
			// columns at 10 px needs 250, so levelWidth becomes 8. The maxLevels check avoids
			// dividing by zero. Compact layout keeps the study width.
			if ((levelWidth * maxLevels) > width && maxLevels > 0) levelWidth = width/maxLevels;
		}
		
		// Layout Levels
		closeX = layoutLevels(ctx, levels, bars, closePrice, left);
		
		// Triangle pointing left whose tip is at closeX-4 and whose base is at closeX+3. Since
		// closeX is the row's right edge plus 5, the tip sits 1 px right of the row holding the
		// close.
		if (study.closeArrow.isEnabled()) {
			Path2D.Double arrow = new Path2D.Double();
			arrow.moveTo(closeX+w, closeY-h);
			arrow.lineTo(closeX-w-1, closeY);
			arrow.lineTo(closeX+w, closeY+h);
			arrow.closePath();
			closeArrow = arrow;
		} else {
			closeArrow = null;
		}
		int vArr[] = null;
		// The value area is an index pair [low, high] into the levels. Because layoutLevels adds
		// one row per level in order, the same indices address bars. Rows in that range take the
		// value area colour unless they are the POC row with POC colouring on; indices outside
		// bars are skipped.
		if (study.showValueArea) {
			vArr = profile.getValueArea();
			vArr = study.volumeValueArea ? profile.computeVolumeValueArea(study.valueAreaPercent) : profile.computeValueArea(study.valueAreaPercent);		
			if (vArr != null && vArr.length == 2) {
				highIndex = vArr[1];
				lowIndex = vArr[0];
				if (study.valueAreaColor.isEnabled()) {
					for(int x = vArr[0]; x <= vArr[1]; x++) {
						if (x < 0 || x >= bars.size()) continue;
						if (!study.pocColor.isEnabled() || !((TpoProfileRow)bars.get(x)).level.isPOC()) {
							((TpoProfileRow)bars.get(x)).overrideColor = study.valueAreaColor.getColor();						
						}
					}
				}
			}
		}
		
		// Stays at Integer.MIN_VALUE when there are no rows.
		double maxLevelX = Integer.MIN_VALUE; 
		for(TpoProfileRow bar : (List<TpoProfileRow>)bars) {
			if (bar.getRight() > maxLevelX) maxLevelX = bar.getRight();
		}
		this.maxLevelX = maxLevelX;
		// Rows are published only here, after colouring, so draw and hit tests see complete rows.
		levelBars = bars;
		// The POC line runs right from the profile until the first later bar whose high-low range
		// contains the POC, or to the chart's right edge if none does. When the series bar size
		// differs from the profile's, the search starts at the bar found for the profile end, one
		// bar later if series bars are smaller, and extendX stays -1 when that index falls outside
		// the series. With equal sizes the search starts at the bar after the profile's own bar.
		extendX = -1;
		if (study.extendPocLine && isProfileLabelShown()) {
			int idx = dataSeries.findIndex(profile.getEndTime());
			BarSize dsBarSize = series.getBarSize();
			BarSize profileBarSize = study.getProfileBarSize();
			if (dsBarSize == null || profileBarSize == null || dsBarSize.getSizeMillis() != profileBarSize.getSizeMillis()) {
				if (dsBarSize != null && profileBarSize != null && dsBarSize.getSizeMillis() < profileBarSize.getSizeMillis()) idx++;
				if (idx > 0 && idx < series.size()) {
					float poc = profile.getPOCPrice();
					extendX = right;
					for(int i=idx; i<series.size(); i++) {
						if (series.getHigh(i) >= poc && series.getLow(i) <= poc) {
							extendX = ctx.translateTime(series.getStartTime(i));
							break;
						}
					}
				}
			} else {
				if (idx >= 0) {
					extendX = right;
					if (idx < series.size() - 1) extendX = ctx.translateTime(series.getStartTime(idx+1));
					float poc = profile.getPOCPrice();
					boolean found = false;
					for(int i=idx; i<series.size()-1; i++) {
						if (series.getHigh(i+1) >= poc && series.getLow(i+1) <= poc) {
							extendX = ctx.translateTime(series.getStartTime(i+1));
							found = true;
							break;
						}
					}
					if (!found) extendX = right;
				}
			}
		} 
		// Each value area line stops independently at the first bar from the profile end that
		// spans its price, and a missing crossing sends it to the chart's right edge. Example:
		// high crossed at bar 8 and low never crossed gives highLineX at bar 8 and lowLineX =
		// right.
		lowLineX = highLineX = -1;
		if (study.extendValueAreaLines && study.valueAreaLine.isEnabled()) {
			int idx = dataSeries.findIndex(profile.getEndTime());
			if (idx > 0 && idx < series.size()) {
				vArr = study.volumeValueArea ? profile.computeVolumeValueArea(study.valueAreaPercent) : profile.computeValueArea(study.valueAreaPercent);
				float vaHigh = profile.getValueAreaHigh(vArr);
				float vaLow = profile.getValueAreaLow(vArr);
				for(int i=idx; i<series.size(); i++) {
					if (highLineX == -1 && series.getHigh(i) >= vaHigh && series.getLow(i) <= vaHigh) {
						highLineX = ctx.translateTime(series.getStartTime(i));
					}
					if (lowLineX == -1 && series.getHigh(i) >= vaLow && series.getLow(i) <= vaLow) {
						lowLineX = ctx.translateTime(series.getStartTime(i));
					}
					if (lowLineX != -1 && highLineX != -1) break;
				}
				if (highLineX == -1) highLineX = right;
				if (lowLineX == -1) lowLineX = right;
			}
		}
		
		// Collect the single print extension rectangles
		List extensionRects = new ArrayList();
		if (study.singlePrintExtensions.isEnabled()) {
			// Skip the single prints at the top and bottom edges of the profile
			List excludeNodes = new ArrayList();
			for(TPOLevel level : (List<TPOLevel>)profile.getLevels()) {
				if (level.getTPOCount() > 1) break;
				excludeNodes.add(level);
			}
			for(TPOLevel level : (List<TPOLevel>)Util.reverse(profile.getLevels())) {
				if (level.getTPOCount() > 1) break;
				excludeNodes.add(level);
			}
			// The search starts at the first bar at or after the profile end. When findIndex gives
			// -1 it falls back to the last bar (none for an empty series), and it steps one bar
			// forward when the found bar begins before the end time.
			int start = dataSeries.findIndex(profile.getEndTime());
			if (start == -1) start = dataSeries.size()-1;
			if (start >= 0 && dataSeries.getStartTime(start) < profile.getEndTime()) start++;
			// Extend the remaining single prints
			for(TpoProfileRow node : (List<TpoProfileRow>)levelBars) {
				TPOLevel level = node.level;
				if (excludeNodes.contains(level)) continue;
				if (level.getTPOCount() > 1) continue;
				// Each row searches forward for the first bar whose range covers the row's whole
				// low-high span and starts right of the row. Crossings that fall at or left of the
				// row advance start, and that advanced start carries over to the rows that follow.
				int idx = start;
				double x = ctx.getBounds().getMaxX();
				// In this mode the rectangle ends at the next profile's start, or at the chart's
				// right edge when there is no next figure.
				if (study.extendToNextProfile) {
					if (next != null) x = ctx.translateTime(next.profile.getStartTime());
				} else {
					for(; idx >= 0 && idx < series.size(); idx++) {
						if (series.getHigh(idx) >= level.getHigh() && series.getLow(idx) <= level.getLow()) {
							x = ctx.translateTime(series.getStartTime(idx));
							if (x > node.getRight()) break;
							start++;
						}
					}
				}
				// A row gets a rectangle only if its end lies right of the row, so rows already
				// covered produce nothing.
				if (x > node.getRight()) {
					Rectangle2D rect = TPOStudy.createRect(node.getRight(), node.bounds.getY(), x - node.getRight(), node.bounds.getHeight());
					extensionRects.add(rect);					
				}
			}
		}
		this.extensionRects = extensionRects;
		
		// Total Profile
		if (study.showVolumeProfile && totalProfile != null) {
			// totStartX is the right edge of the volume profile area, which spans totStartX minus
			// volumeProfileWidth to totStartX. On the right side it is endX, pushed out to clear
			// the rows. Example: maxLevelX 300 and width 60 give minX 370, so an endX of 350
			// becomes 370; split compact layouts always use minX.
			double totStartX = endX;
			if (study.volumeProfileLeft) totStartX = startX+study.volumeProfileWidth;
			else {
				double minX = maxLevelX+study.volumeProfileWidth+10.0;
				if (totStartX < minX || (study.isSplitSessions() && study.isCompactLayout())) totStartX = (int)minX;
			}
			List volumeLevels = totalProfile.getLevels();
			VolumeLevel pocLevel = totalProfile.getPOCLevel();
			double pocVolume = (pocLevel == null) ? 0 : pocLevel.getVolume();
			List volumeBars = new ArrayList();
			for(VolumeLevel lvl : (List<VolumeLevel>)volumeLevels) {
				// Bar length scales with the level's share of the POC volume, with a 2 px minimum.
				// Example: width 60, level 500, POC 2000 gives 15 px.
				double pct = lvl.getVolume() / pocVolume;
				int w2 = (int)(study.volumeProfileWidth * pct);
				if (w2 < 2) w2 = 2;
				int y1 = ctx.translateValue(lvl.getLow());
				int y2 = ctx.translateValue(lvl.getHigh());
				int height = Math.abs(y1 - y2);
				if (height < 2) height = 2;
				int py = Math.min(y1, y2);
				// Applies the same half-tick shift as the rows, but based on the volume profile's
				// own ticks per level.
				if (totalProfile.getTicksPerLevel() <= 1) py += tickSize;
				ProfileLevelBar plb = new ProfileLevelBar(study, lvl, TPOStudy.createRect(study.volumeProfileAlignRight ? (totStartX-w2) : totStartX-study.volumeProfileWidth, py, w2, height));
				if (study.volumePocColor.isEnabled() && lvl.isPOC()) plb.overrideColor = study.volumePocColor.getColor();
				volumeBars.add(plb);
			}
			// Same crossing search as the POC line above, but starting at totalProfile's end time
			// and using its POC price.
			summaryExtendX = -1;
			if (study.extendTotalPocLine && isTotalLabelShown()) {
				int idx = dataSeries.findIndex(totalProfile.getEndTime());
				BarSize dsBarSize = series.getBarSize();
				BarSize profileBarSize = study.getProfileBarSize();
				if (dsBarSize == null || profileBarSize == null || dsBarSize.getSizeMillis() != profileBarSize.getSizeMillis()) {
					if (dsBarSize != null && profileBarSize != null && dsBarSize.getSizeMillis() < profileBarSize.getSizeMillis()) idx++;
					if (idx > 0 && idx < series.size()) {
						float poc = totalProfile.getPOCPrice();
						summaryExtendX = right;
						for(int i=idx; i<series.size(); i++) {
							if (series.getHigh(i) >= poc && series.getLow(i) <= poc) {
								summaryExtendX = ctx.translateTime(series.getStartTime(i));
								break;
							}
						}
					}
				} else {
					if (idx >= 0) {
						summaryExtendX = right;
						if (idx < series.size() - 1) summaryExtendX = ctx.translateTime(series.getStartTime(idx+1));
						float poc = totalProfile.getPOCPrice();
						boolean found = false;
						for(int i=idx; i<series.size()-1; i++) {
							if (series.getHigh(i+1) >= poc && series.getLow(i+1) <= poc) {
								summaryExtendX = ctx.translateTime(series.getStartTime(i+1));
								found = true;
								break;
							}
						}
						if (!found) summaryExtendX = right;
					}
				}
			}
			// The volume value area uses its own percent setting. Its indices address volumeBars,
			// and the loop stops at the end of that list.
			if (study.showVolumeValueArea) {
				vArr = totalProfile.computeValueArea(study.volumeValueAreaPercent);
				if (vArr != null) {
					summaryHighIndex = vArr[1];
					summaryLowIndex = vArr[0];
					if (study.volumeValueAreaColor.isEnabled()) {
						for(int x = vArr[0]; x <= vArr[1]; x++) {
							if (x < 0) continue;
							if (x >= volumeBars.size()) break;
							if (!study.volumePocColor.isEnabled() || !((ProfileLevelBar)volumeBars.get(x)).level.isPOC()) {
								((ProfileLevelBar)volumeBars.get(x)).overrideColor = study.volumeValueAreaColor.getColor();
							}
						}
					}
				}
			}
			summaryBars = volumeBars;
		}
	}

	/**
	 * Adds one row per level, all starting at left, and returns closeX. A row is levelWidth per
	 * block, or with volume sizing reaches the column of its last block's period, e.g. 8 px
	 * columns and a last period index of 4 give 40 px. Height is at least 2 px. closeX is the
	 * right edge plus 5 of the last row containing the close, or 0 if none does.
	 */
	private double layoutLevels(DrawContext ctx, List levels, List bars, float closePrice, double left) {
		double closeX = 0;
		int tickSize = (int)Math.round(ctx.getTickHeight()/2.0);
		for(TPOLevel level : (List<TPOLevel>)levels) {
			List<TPOBlock> blocks = level.getBlocks();
			double w = levelWidth  * blocks.size();
			if (sizeByVolume) {
				TPOBlock lastBlock = blocks.get(blocks.size()-1);
				w = profile.getPeriodIndex(lastBlock.getTime()) * levelWidth + levelWidth;
			}
			int y1 = ctx.translateValue(level.getLow());
			int y2 = ctx.translateValue(level.getHigh());
			int height = Math.abs(y1 - y2);
			if (height < 2) height = 2;
			int py = Math.min(y1, y2);
			if (study.ticksPerLevel <= 1) py += tickSize;
			TpoProfileRow bar = new TpoProfileRow(this, level, TPOStudy.createRect(left, py, w, height));
			if (study.pocColor.isEnabled() && level.isPOC()) bar.overrideColor = study.pocColor.getColor();
			bars.add(bar);
			if (level.contains(closePrice)) closeX = left + w + 5.0;
		}
		return closeX;
	}
	
	/**
	 * Draws a horizontal line at val, then an optional label ending just left of the line's end.
	 * The line starts at the right edge of the row containing val, or at startX. It ends at endX,
	 * or at the left edge of the volume bar containing val when volume bars are on the right. An
	 * extendX other than -1 replaces that end, capped at the chart's right edge. A disabled path
	 * draws nothing.
	 */
	private void drawLabel(Graphics2D gc, DrawContext ctx, PathInfo pathInfo, String label, float val, int extendX) {
		if (!pathInfo.isEnabled()) return;
		Instrument instrument = ctx.getDataContext().getInstrument();
		List levels = levelBars;
		List loadBars = summaryBars;
		int y = ctx.translateValue(val);
		if (ctx.isSelected()) gc.setStroke(pathInfo.getSelectedStroke());
		else gc.setStroke(pathInfo.getStroke());
		gc.setColor(pathInfo.getColor());
		double x = endX;
		double x1 = startX;
		Rectangle bounds = study.chartBounds;
		int right = bounds.x + bounds.width;
		// Stop the line at the right edge
		if (right < x && right > x1+150) x = right;
		for(Object obj : levels) {
			TpoProfileRow node = (TpoProfileRow)obj;
			if (node.level.getLow() <= val && val <= node.level.getHigh()) {
				x1 = node.getRight();
				break;
			}
		}
		if (!study.volumeProfileLeft) {
			for(Object obj : loadBars) {
				ProfileLevelBar node =  (ProfileLevelBar)obj;
				if (node.level.getLow() <= val && val <= node.level.getHigh()) {
					x = node.bounds.getX();
					break;
				}
			}
		}
		// Adjust for start of day, if applicable
		boolean maximizeWidth = study.getProfileBarSize().getIntervalMinutes()==1440;
		// For daily start-of-day profiles outside RTH, the end is kept between the rows' right
		// edge and the profile's end time.
		if (study.useStartOfDay && !ctx.getDataContext().isRTH() && maximizeWidth) {
			int lineX = ctx.translateTime(profile.getEndTime());
			if (x > lineX) x = lineX;
			if (x < maxLevelX) x = maxLevelX;
		}
		if (extendX > right) extendX = right;
		if (extendX != -1) x = extendX;
		gc.draw(TPOStudy.createLine(x1, y, x, y));
		// Now the labels
		if (study.lineLabels.isEnabled()) {
			String labelStr = instrument.format(val);
			if (!Util.isEmpty(label)) labelStr = label + " " + labelStr;
			gc.setFont(study.lineLabels.getFont());
			FontMetrics fm = gc.getFontMetrics();
			int strWidth = UIUtil.getStringWidth(labelStr, study.lineLabels.getFont());
			// The label is right-aligned 2 px before the line's end, over a background-coloured
			// box so the line does not show through the text.
			double strX = x - strWidth - 2.0;
			gc.setColor(ctx.getDefaults().getBackgroundColor());
			gc.fill(TPOStudy.createLabelRect(strX-2, y-fm.getHeight()/2-1, strWidth+5, fm.getHeight()+2));
			gc.setColor(pathInfo.getColor());
			gc.drawString(labelStr, (float)strX, y + fm.getHeight()/2 - 2);
			strX -= 4.0;
		} 
	}

	/**
	 * Paints from the cached layout in a fixed order, each step over the previous ones.
	 * Single-print rectangles come first, then the link line, value area fills and lines, and
	 * volume bars. Level counts, rows, price lines, extension lines, arrows and range bars follow.
	 * Nothing is drawn when there are no rows.
	 */
	@Override
	public void draw(Graphics2D gc, DrawContext ctx) {
		List levels = levelBars;
		List loadBars = summaryBars;
		Instrument instrument = ctx.getDataContext().getInstrument();
		if (Util.isEmpty(levels)) return;
		Rectangle bounds = ctx.getBounds();
		if (study.singlePrintExtensions.isEnabled()) {
			gc.setColor(study.singlePrintExtensions.getColor());
			for(Rectangle2D rect : (List<Rectangle2D>)extensionRects) gc.fill(rect);
		}
		// The link runs from 5 px right of the row holding this close to 10 px left of the linked
		// figure's row holding its open. It is drawn only when both rows are found.
		if (linkedFigure != null) {
			Point2D pt1 = null;
			Point2D pt2 = null;
			for(TpoProfileRow node : (List<TpoProfileRow>)levels) {
				if (node.level.contains(profile.getClose())) {
					pt1 = new Point2D.Double(node.getRight() + 5, ctx.translateValue(profile.getClose()));
					break;
				}
			}
			for(TpoProfileRow node : (List<TpoProfileRow>)linkedFigure.levelBars) {
				if (node.level.contains(linkedFigure.profile.getOpen())) {
					pt2 = new Point2D.Double(node.bounds.getX() - 10, ctx.translateValue(linkedFigure.profile.getOpen()));
					break;
				}
			}
			if (pt1 != null && pt2 != null) {
				gc.setStroke(new BasicStroke(2));
				gc.setColor(X11Colors.RED);
				gc.drawLine((int)pt1.getX(), (int)pt1.getY(), (int)pt2.getX(), (int)pt2.getY());
			}
		}
		// Volume profile value area
		if (study.showVolumeValueArea && summaryHighIndex >= 0 && summaryLowIndex >= 0 && summaryHighIndex < loadBars.size()) {
			ProfileLevelBar bar = (ProfileLevelBar)loadBars.get(summaryHighIndex);
			ProfileLevelBar bar2 = (ProfileLevelBar)loadBars.get(summaryLowIndex);
			double y1 = bar.bounds.getY();
			double y2 = bar2.bounds.getY() + bar2.bounds.getHeight();
			double x1 = bar.bounds.getX() + bar.bounds.getWidth();
			double x2 = ((TpoProfileRow)levels.get(0)).bounds.getX();
			if (study.volumeProfileLeft) {
				x1 = endX;
				x2 = bar.bounds.getX() + bar.bounds.getWidth();
			}
			if (study.volumeValueAreaFill.isEnabled()) {
				gc.setColor(study.volumeValueAreaFill.getColor());
				gc.fill(TPOStudy.createRect(x2, y1, x1-x2, y2-y1));
			}
			drawLabel(gc, ctx, study.volumeValueAreaLine, "", bar.level.getHigh(), -1);
			drawLabel(gc, ctx, study.volumeValueAreaLine, "", bar2.level.getLow(), -1);
		}
		// The fill spans from the value area high row's left edge to endX; its lines use the
		// extension points found in layout.
		if (study.showValueArea && highIndex >= 0 && lowIndex >= 0 && highIndex < levels.size()) {
			TpoProfileRow node = (TpoProfileRow)levels.get(highIndex);
			TpoProfileRow node2 = (TpoProfileRow)levels.get(lowIndex);
			double x = node.bounds.getX();
			double y1 = node.bounds.getY();
			double y2 = node2.bounds.getY() + node2.bounds.getHeight();
			if (study.valueAreaFill.isEnabled()) {
				gc.setColor(study.valueAreaFill.getColor());
				gc.fill(TPOStudy.createRect(x, y1, endX-x, y2-y1));
			}
			// Draw the Value Area High/Low
			drawLabel(gc, ctx, study.valueAreaLine, "", node.level.getHigh(), highLineX);
			drawLabel(gc, ctx, study.valueAreaLine, "", node2.level.getLow(), lowLineX);
		}
		// Volume profile bars
		for(ProfileLevelBar bar : (List<ProfileLevelBar>)loadBars) {
			// Bars and rows are painted only where they touch the chart bounds.
			if (bounds.contains(bar.bounds) || bounds.intersects(bar.bounds)) {
				bar.paint(gc);
			}
		}
		// Level Counts
		if (study.levelCounts.isEnabled()) {
			gc.setFont(study.levelCounts.getFont());
			gc.setColor(study.levelCounts.getColor());
			FontMetrics fm = gc.getFontMetrics();
			for(TpoProfileRow node : (List<TpoProfileRow>)levels) {
				String str = ""+node.level.getBlocks().size();
				int strWidth = fm.stringWidth(str);
				// Centres the count text vertically in the row, e.g. height 12 and font height 14
				// give a baseline at maxY - 2, left of the row by its width plus 2.
				double strY = node.bounds.getMaxY()-((node.bounds.getHeight()-fm.getHeight())/2.0+3);
				gc.drawString(str, (float)node.bounds.getX() - strWidth - 2, (float)strY); 
			}
		}
		// Draw in Levels, if inside the active viewing area
		for(TpoProfileRow node : (List<TpoProfileRow>)levels) {
			if (bounds.contains(node.bounds) || bounds.intersects(node.bounds)) {
				node.paint(gc);
			}
		}
		// Labels	
		drawLabel(gc, ctx, study.midLine, "M:", profile.getMid(), -1);
		drawLabel(gc, ctx, study.highLine, "H:", profile.getHigh(), -1);
		drawLabel(gc, ctx, study.lowLine, "L:", profile.getLow(), -1);
		// The volume and profile POC lines each pass their own extension x; the mid, high and low
		// lines never extend.
		if (this.isTotalLabelShown() && totalProfile != null && totalProfile.getPOCLevel() != null) {
			drawLabel(gc, ctx, study.totalPocLine, "P:", totalProfile.getPOCLevel().getCenter(), summaryExtendX);
		}
		if (this.isProfileLabelShown() && profile.getPOCLevel() != null) {
			drawLabel(gc, ctx, study.pocLine, "P:", profile.getPOCLevel().getCenter(), extendX);
		}
		// Extensions
		double prHigh = ctx.translateValue(profile.getRangeHigh());
		double prLow = ctx.translateValue(profile.getRangeLow());
		double range = prHigh - prLow;
		if (study.ext1HighLine != null && study.ext1HighLine.isEnabled()) {
			drawLabel(gc, ctx, study.ext1HighLine, "E1:", instrument.round((float)ctx.translate2Value(prHigh + (range * study.ext1Factor))), -1);
		}
		if (study.ext1LowLine != null && study.ext1LowLine.isEnabled()) {
			drawLabel(gc, ctx, study.ext1LowLine, "E1:", instrument.round((float)ctx.translate2Value(prLow - (range * study.ext1Factor))), -1);
		}
		if (study.ext2HighLine != null && study.ext2HighLine.isEnabled()) {
			drawLabel(gc, ctx, study.ext2HighLine, "E2:", instrument.round((float)ctx.translate2Value(prHigh + (range * study.ext2Factor))), -1);
		}
		if (study.ext2LowLine != null && study.ext2LowLine.isEnabled()) {
			drawLabel(gc, ctx, study.ext2LowLine, "E2:", instrument.round((float)ctx.translate2Value(prLow - (range * study.ext2Factor))), -1);
		}
		if (study.ext3HighLine != null && study.ext3HighLine.isEnabled()) {
			drawLabel(gc, ctx, study.ext3HighLine, "E3:", instrument.round((float)ctx.translate2Value(prHigh + (range * study.ext3Factor))), -1);
		}
		if (study.ext3LowLine != null && study.ext3LowLine.isEnabled()) {
			drawLabel(gc, ctx, study.ext3LowLine, "E3:", instrument.round((float)ctx.translate2Value(prLow - (range * study.ext3Factor))), -1);
		}
		if (study.ext4HighLine != null && study.ext4HighLine.isEnabled()) {
			drawLabel(gc, ctx, study.ext4HighLine, "E4:", instrument.round((float)ctx.translate2Value(prHigh + (range * study.ext4Factor))), -1);
		}
		if (study.ext4LowLine != null && study.ext4LowLine.isEnabled()) {
			drawLabel(gc, ctx, study.ext4LowLine, "E4:", instrument.round((float)ctx.translate2Value(prLow - (range * study.ext4Factor))), -1);
		}
		// Close arrow
		if (study.closeArrow.isEnabled() && closeArrow != null) {
			gc.setPaint(study.closeArrow.getColor());
			gc.fill(closeArrow);
		}
		// Open arrow
		if (study.openArrow.isEnabled() && openArrow != null) {
			gc.setPaint(study.openArrow.getColor());
			gc.fill(openArrow);
		}
		if (primaryRange != null) {
			gc.setPaint(study.rangeColor);
			gc.fill(primaryRange);
		}
		if (secondaryRange != null) {
			gc.setPaint(study.secondaryRangeColor);
			gc.fill(secondaryRange);
		}
	}
}
