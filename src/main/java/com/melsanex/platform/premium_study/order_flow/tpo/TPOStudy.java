/*
 * Builds TPO and volume profile figures for groups of chart bars, and turns clicks on those
 * figures into state for the next calculation. calculate reads its settings, cuts the bars into
 * groups by trading day and by the split times in mergedProfiles, and picks a price level size. It
 * then builds one TpoProfileFigure per group, linking each split-off part from the figure before
 * it. onFigureClicked edits mergedProfiles, sizeByVolumeProfiles or selectedRow, which a later
 * calculate or drawing reads.
 */
package com.melsanex.platform.premium_study.order_flow.tpo;

import app.chart.render.StudyInfo;
import app.chart.render.StudyInstance;

import bars.ChartBar;
import fonts.FontSettings;

import com.melsanex.platform.common.Formats;
import com.melsanex.platform.common.Resources;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.DataContext;
import com.melsanex.platform.sdk.common.Instrument;
import com.melsanex.platform.sdk.common.PathInfo;
import com.melsanex.platform.sdk.common.TimeFrame;
import com.melsanex.platform.sdk.common.desc.FontValue;
import com.melsanex.platform.sdk.draw.Figure;
import com.melsanex.platform.sdk.profile.TPOBlock;
import com.melsanex.platform.sdk.profile.TPOProfile;
import com.melsanex.platform.sdk.profile.VolumeProfile;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javafx.scene.input.MouseEvent;

/**
 * One TPO profile with volume columns per day of the chart's bars. Shift-click expands a profile
 * (letters in their periods' columns); ctrl-click splits it at the period clicked, or joins a part back.
 */
public class TPOStudy extends StudyInstance {
	/**
	 * The factory makes a fresh instance whose constructor seeds the settings that calculate
	 * reads.
	 */
	public static final StudyInfo INFO = new StudyInfo("tpo", "LBL_TPO", TPOStudy::new);

	enum ColorMode { DEFAULT, CYCLE }

	double tpoWidth = 8;
	boolean sizeByVolume;
	Rectangle chartBounds;
	/**
	 * Recomputed by calculate; it stays 1 until the first calculation.
	 */
	int ticksPerLevel = 1;
	PathInfo pocLine = new PathInfo(new Color(200, 30, 30), 1, true);
	PathInfo valueAreaLine = new PathInfo(new Color(30, 90, 200), 1, true);
	PathInfo totalPocLine = new PathInfo(Color.GRAY, 1, false), volumeValueAreaLine = totalPocLine, midLine = totalPocLine, highLine = totalPocLine, lowLine = totalPocLine;
	PathInfo ext1HighLine, ext1LowLine, ext2HighLine, ext2LowLine, ext3HighLine, ext3LowLine, ext4HighLine, ext4LowLine;
	double ext1Factor, ext2Factor, ext3Factor, ext4Factor;
	String pocLineSessions = "BOTH", totalPocLineSessions = "BOTH";
	ColorInfo openArrow = new ColorInfo(new Color(40, 160, 40), true), closeArrow = new ColorInfo(new Color(200, 30, 30), true);
	ColorInfo valueAreaColor = new ColorInfo(new Color(120, 160, 230), true), pocColor = new ColorInfo(new Color(240, 150, 40), true);
	ColorInfo volumePocColor = pocColor, volumeValueAreaColor = new ColorInfo(new Color(160, 180, 220), true);
	ColorInfo valueAreaFill = new ColorInfo(new Color(120, 160, 230, 40), true);
	ColorInfo off = new ColorInfo(Color.GRAY, false), singlePrintExtensions = off, singlePrintColor = off, volumeValueAreaFill = off, rangeColorA = off, rangeColorB = off, rangeColorC = off;
	TimeFrame rangeA = new TimeFrame(0, 0), rangeB = rangeA, rangeC = rangeA;
	FontValue letterStyle = new FontValue(FontSettings.getSmallFont(), Color.BLACK, true), altLetterStyle;
	FontValue lineLabels = new FontValue(FontSettings.getSmallFont(), null, true), levelCounts = new FontValue(FontSettings.getSmallFont(), Color.GRAY, false);
	boolean showRange = true, showSecondaryRange, showVolumeProfile, showValueArea, showVolumeValueArea, volumeValueArea;
	boolean extendPocLine, extendTotalPocLine, extendValueAreaLines, extendToNextProfile, useStartOfDay, fitToTimeBox;
	boolean volumeProfileLeft, volumeProfileAlignRight, shadeByVolume, useRowColors;
	double volumeProfileWidth = 60, valueAreaPercent = 70, volumeValueAreaPercent = 70;
	Color rangeColor = new Color(40, 40, 200), secondaryRangeColor = new Color(120, 120, 220), defaultColor = new Color(200, 200, 215);
	List<Color> cycleColors = List.of();
	ColorMode colorMode = ColorMode.DEFAULT;
	/**
	 * Cleared on every calculate, because it points into the profiles being replaced.
	 */
	TPOBlock selectedRow;
	/**
	 * Start times at which a day is cut into a separate profile. The set is sorted so calculate
	 * can find the next cut after a bar with ceiling.
	 */
	final TreeSet<Long> mergedProfiles = new TreeSet<>();
	/**
	 * Profile start times toggled by shift-click.
	 */
	final Set<Long> sizeByVolumeProfiles = new HashSet<>();

	public TPOStudy() {
		super(INFO);
		getSettings().setValue("period", 30);
		// Zero selects the automatic level size in calculate.
		getSettings().setValue("ticksPerLevel", 0);
		getSettings().setValue("valueAreaPercent", 70.0);
		getSettings().setValue("showValueArea", true);
		getSettings().setValue("showVolumeProfile", true);
	}

	/** One profile per day; a day is cut where a profile was split (mergedProfiles). */
	@Override
	public void calculate(DataContext ctx) {
		// The figures are rebuilt from scratch on each calculation.
		figures.clear();
		selectedRow = null;
		valueAreaPercent = ((Number) getSettings().getValue("valueAreaPercent")).doubleValue();
		showValueArea = Boolean.TRUE.equals(getSettings().getValue("showValueArea"));
		showVolumeProfile = Boolean.TRUE.equals(getSettings().getValue("showVolumeProfile"));
		// A period below 1 minute is raised to 1; for example 30 gives 1,800,000 ms.
		long periodMs = Math.max(1, ((Number) getSettings().getValue("period")).intValue()) * 60000L;
		Instrument inst = ctx.getInstrument();
		List<List<ChartBar>> groups = new ArrayList<>();
		// The first bar of the day of each group: a split-off part keeps its day's letters
		List<Long> firsts = new ArrayList<>();
		// day starts at -1, so the first bar always opens a new group.
		long day = -1, first = 0;
		int days = 0;
		// Overall high and low of all bars; they are used only for the automatic level size.
		double high = -Double.MAX_VALUE, low = Double.MAX_VALUE;
		for (ChartBar b : ctx.getDataSeries().getBars()) {
			long d = inst.getStartOfDay(b.getStartTime(), false);
			// The first split time after the start of the last bar placed so far. For example,
			// with a split at 10:00 and a last bar at 9:30 this gives 10:00, and a bar starting at
			// 10:00 opens a new group.
			Long split = groups.isEmpty() ? null : mergedProfiles.ceiling(groups.getLast().getLast().getStartTime() + 1);
			if (d != day) {
				days++;
				// Every group on the same day shares this day's first bar time, including the
				// parts after a split.
				first = b.getStartTime();
			}
			if (d != day || (split != null && split <= b.getStartTime())) {
				groups.add(new ArrayList<>());
				firsts.add(first);
			}
			day = d;
			groups.getLast().add(b);
			high = Math.max(high, b.getHigh());
			low = Math.min(low, b.getLow());
		}
		// With no bars, figures stays empty and ticksPerLevel keeps its previous value.
		if (groups.isEmpty()) return;
		// Automatic levels: about 24 to a day's range
		double tick = inst.getMinTick() > 0 ? inst.getMinTick() : 0.01;
		int tpl = ((Number) getSettings().getValue("ticksPerLevel")).intValue();
		// Rounds the average daily range divided by 24 up to whole ticks, with a minimum of 1. For
		// example, a range of 120 over 2 days with tick 0.25 gives 120 / 2 / 24 = 2.5, and 2.5 /
		// 0.25 = 10 ticks per level.
		ticksPerLevel = tpl > 0 ? tpl : (int) Math.max(1, Math.ceil((high - low) / days / 24 / tick));
		float levelSize = (float) (ticksPerLevel * tick);
		TpoProfileFigure last = null;
		for (int i = 0; i < groups.size(); i++) {
			List<ChartBar> g = groups.get(i);
			// A group spans from its first bar's start to its last bar's end.
			long start = g.getFirst().getStartTime(), end = g.getLast().getEndTime();
			TPOProfile p = new TPOProfile(firsts.get(i), start, end, periodMs, inst, levelSize, 2);
			VolumeProfile vp = new VolumeProfile(start, end, levelSize, ticksPerLevel);
			for (ChartBar b : g) {
				p.addBar(b.getStartTime(), b.getOpen(), b.getHigh(), b.getLow(), b.getClose(), b.getVolume());
				vp.addBar(b.getHigh(), b.getLow(), b.getVolume());
			}
			TpoProfileFigure f = new TpoProfileFigure(this, p, vp);
			f.rthSession = true;
			// A group that begins at a split time is linked from the figure before it, which is
			// the part it was cut from.
			if (last != null && mergedProfiles.contains(start)) last.linkedFigure = f;
			figures.add(f);
			last = f;
		}
		// last is non-null because groups is non-empty here, and only the final figure gets
		// isLast.
		last.isLast = true;
	}

	@Override
	public boolean onFigureClicked(Figure figure, MouseEvent e, double x, double y) {
		TpoProfileFigure f = (TpoProfileFigure) figure;
		long start = f.profile.getStartTime();
		TPOBlock cell = null;
		// Takes the cell from the last row whose area holds the click; it stays null when the
		// click misses every row.
		for (TpoProfileRow row : (List<TpoProfileRow>) f.levelBars)
			if (row.containsPoint(x, y)) cell = row.rowAt(x);
		if (e.isShiftDown()) {
			// Toggles the profile's start time: remove returns false when the start is absent, and
			// it is then added.
			if (!sizeByVolumeProfiles.remove(start)) sizeByVolumeProfiles.add(start);
		}
		else if (e.isShortcutDown()) {
			// First tries to remove the clicked profile's own start, which joins a split-off part
			// back to the part before it. Otherwise it adds a split at the clicked cell's time,
			// but only when that time is later than the profile start, so a click in the first
			// period or outside the rows does nothing. Only this branch returns true.
			if (!mergedProfiles.remove(start) && cell != null && cell.getStartTime() > start) mergedProfiles.add(cell.getStartTime());
			return true;
		}
		else selectedRow = cell;
		return false;
	}

	String get(String key) { return Resources.getString(key); }

	String formatVolume(float v) { return Formats.formatVolume(Math.round(v)); }

	BarSize getProfileBarSize() { return BarSize.DAILY; }

	// Split-off parts are drawn next to the profile they came from
	boolean isCompactLayout() { return true; }

	boolean isSplitSessions() { return false; }

	/**
	 * Shape helpers in double precision, in pixel coordinates.
	 */
	static Rectangle2D createRect(double x, double y, double w, double h) { return new Rectangle2D.Double(x, y, w, h); }

	static Shape createLabelRect(double x, double y, double w, double h) { return createRect(x, y, w, h); }

	static Shape createLine(double x1, double y1, double x2, double y2) { return new Line2D.Double(x1, y1, x2, y2); }
}
