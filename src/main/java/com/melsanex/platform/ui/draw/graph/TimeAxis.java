/*
 * Maps between bar indexes, times and x pixels, and keeps the scroll position as a fractional
 * first index plus an atPresent flag. While the flag is set, a change of bars, bounds or spacing
 * re-anchors the view so the newest bar sits gap pixels from the right edge. scroll, gotoIndex and
 * setFirst move first and recompute or clear the flag, and zoom keeps the bar under the cursor in
 * place. indexOf and timeFor are the two directions of the time mapping, and both extrapolate past
 * the loaded bars by the bar size.
 */
package com.melsanex.platform.ui.draw.graph;

import bars.ChartBar;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chart's horizontal axis: the bars shown, oldest first, laid out one slot of the bar spacing
 * each. Slot i starts at x = bounds.x + (i - firstIndex) * spacing; times past the last bar (or
 * before the first) are extrapolated by the bar size.
 */
public class TimeAxis {
	/**
	 * Supplies the bar spacing, and its spacing property is watched from the constructor.
	 */
	private final ChartViewModel viewModel;
	private List<ChartBar> bars = Collections.emptyList();
	private Rectangle2D bounds = new Rectangle2D.Double(0, 0, 600, 400);
	private double first = 0;       // index of the bar at the left edge (fractional while dragging)
	private double gap = ChartPanel.DEFAULT_GAP; // free pixels right of the last bar at the present
	/**
	 * While true, setBars, setBounds and a spacing change re-anchor first to the present. scroll
	 * recomputes the flag, and gotoIndex and setFirst clear it.
	 */
	private boolean atPresent = true;
	/**
	 * LinkedHashMap keeps markers in the order they were first added. Putting an existing id again
	 * replaces its value but keeps its place.
	 */
	private final Map<String, Object[]> markers = new LinkedHashMap<>();

	public TimeAxis(ChartViewModel viewModel) {
		this.viewModel = viewModel;
		// another spacing shows another number of bars: the present stays in view
		viewModel.spacingProperty().addListener(o -> { if (atPresent) shiftToPresent(); });
	}

	public List<ChartBar> getBars() {
		return bars;
	}

	/** New bars keep the present in view when it was, else the same first bar time. */
	public void setBars(List<ChartBar> bars) {
		// This is read before the bars are replaced, because timeFor maps through the old list; it
		// is the left-edge time to return to.
		long t = getMinTime();
		// With no old bars there is no position to keep, so the view starts at the present.
		boolean keep = !this.bars.isEmpty();
		this.bars = bars == null ? Collections.emptyList() : bars;
		if (atPresent || !keep) shiftToPresent();
		else first = indexOf(t);
	}

	public boolean hasBars() {
		return !bars.isEmpty();
	}

	public Rectangle2D getBounds() {
		return bounds;
	}

	/**
	 * Returns the same rectangle as getBounds: the whole bounds serve as the plot area.
	 */
	public Rectangle2D getPlotArea() {
		return bounds;
	}

	public void setBounds(Rectangle2D bounds) {
		this.bounds = bounds;
		if (atPresent) shiftToPresent();
	}

	public double getBarSpacing() {
		return viewModel.getSpacing();
	}

	public double getHalfBarWidth() {
		return getBarSpacing() / 2;
	}

	public int getVisibleBars() {
		// Counts the whole slots that fit, never fewer than one: width 600 at spacing 6 gives 100,
		// and at spacing 700 it still gives 1.
		return Math.max(1, (int)(bounds.getWidth() / getBarSpacing()));
	}

	public int getFirstIndex() {
		// Uses floor rather than truncation, so a fractional first of -2.4 gives -3 and slots left
		// of the first bar keep their place.
		return (int)Math.floor(first);
	}

	public int getLastIndex() {
		// Clamped to the last bar, so it can fall below getFirstIndex when the view lies past the
		// end; with no bars it is -1.
		return Math.min(bars.size() - 1, getFirstIndex() + getVisibleBars() - 1);
	}

	public ChartBar getBar(long index) {
		// Out-of-range indexes, negative ones included, give null instead of throwing.
		return index >= 0 && index < bars.size() ? bars.get((int)index) : null;
	}

	public ChartBar getLastBar() {
		return bars.isEmpty() ? null : bars.getLast();
	}

	/** The reference bar of percent-change mode: the first bar loaded. */
	public ChartBar getFirstBar() {
		return getBar(0);
	}

	public ChartBar getFirstVisibleBar() {
		// A negative first index, when the view starts before the first bar, is raised to 0.
		return getBar(Math.max(getFirstIndex(), 0));
	}

	public ChartBar getLastVisibleBar() {
		return getBar(getLastIndex());
	}

	public boolean isAtEnd() {
		// True when the last loaded bar is in view or left of it; an empty list counts as at the
		// end.
		return bars.isEmpty() || getLastIndex() >= bars.size() - 1;
	}

	/**
	 * Answers from the visible range, not from the atPresent flag.
	 */
	public boolean isAtPresent() { return isAtEnd(); }

	public boolean isShowingLastBar() { return isAtEnd(); }

	public void shiftToPresent() {
		first = getPresentFirst();
		atPresent = true;
	}

	private int getPresentFirst() {
		// Places the last bar so that round(gap / spacing) empty slots follow it. With 500 bars,
		// gap 30, spacing 6 and 100 visible slots this gives 500 + 5 - 100 = 405, so bar 499 sits
		// in slot 94 and slots 95 to 99 stay free.
		return bars.size() + (int)Math.round(gap / getBarSpacing()) - getVisibleBars();
	}

	/** Moves the view by dx pixels; a positive dx shows later bars. At least one bar stays in view. */
	public void scroll(double dx) {
		if (bars.isEmpty()) return;
		// dx / spacing converts pixels to bars. The clamp keeps first between 1 - visible (bar 0
		// in the rightmost slot) and size - 1 (the last bar in the leftmost slot).
		first = Math.max(1 - getVisibleBars(), Math.min(bars.size() - 1, first + dx / getBarSpacing()));
		// The view counts as at the present only when the last bar is visible and first has
		// reached the present anchor, so later resizes keep following new bars.
		atPresent = getLastIndex() >= bars.size() - 1 && first >= getPresentFirst();
	}

	/** Shows the bar of the index in the middle of the view. */
	public void gotoIndex(int index) {
		if (index < 0 || bars.isEmpty()) return;
		// Puts the index half the visible slots from the left edge, with the same clamp as scroll:
		// index 300 with 100 slots gives first 250.
		first = Math.max(1 - getVisibleBars(), Math.min(bars.size() - 1, index - getVisibleBars() / 2));
		atPresent = false;
	}

	/** After a zoom the bar that was under x (at the old spacing) stays there; at the present it stays in view. */
	public void zoom(double x, double oldSpacing) {
		// At the present the view stays anchored to the last bar rather than to the cursor.
		if (atPresent) return;
		// Finds the fractional bar index under x at the old spacing; the new first puts that index
		// back under x. With first 100, x 60 px right of the left edge, and spacing going from 6
		// to 12, the index is 110 and the new first is 110 - 5 = 105.
		double index = first + (x - bounds.getX()) / oldSpacing;
		first = index - (x - bounds.getX()) / getBarSpacing();
	}

	public double getFirst() {
		return first;
	}

	public void setFirst(double first) {
		this.first = first;
		atPresent = false;
	}

	/** Keeps gap pixels free right of the last bar at the present. */
	public void setGap(double gap) {
		this.gap = gap;
	}

	public int indexForX(double x) {
		// Gives the slot under x, counted from the floored first index; an x left of the bounds
		// gives slots before it.
		return (int)Math.floor((x - bounds.getX()) / getBarSpacing()) + getFirstIndex();
	}

	// The index of the bar holding the time; in a gap, the next bar; past the ends, extrapolated.
	private double indexOf(long time) {
		// With no bars every time maps to index 0.
		if (bars.isEmpty()) return 0;
		ChartBar f = bars.getFirst(), l = bars.getLast();
		// The last bar's size is the step for extrapolating at both ends.
		long size = l.getBarSize().getSizeMillis();
		// Before the first bar the index is negative: half a bar size early gives floor(-0.5) =
		// -1.
		if (time < f.getStartTime()) return Math.floor((double)(time - f.getStartTime()) / size);
		// From the end of the last bar on, whole bar sizes are counted from its start: 2.5 sizes
		// after that start gives size - 1 + 2.
		if (time >= l.getEndTime()) return bars.size() - 1 + Math.floor((double)(time - l.getStartTime()) / size);
		// Binary search for the first bar whose end is after the time, which needs the bars sorted
		// by time. A time in a gap between bars lands on the next bar.
		int lo = 0, hi = bars.size() - 1;
		while (lo < hi) {
			int mid = (lo + hi) >>> 1;
			if (bars.get(mid).getEndTime() <= time) lo = mid + 1;
			else hi = mid;
		}
		return lo;
	}

	/** The left edge of the slot of the bar that holds the time. */
	public double xFor(long time) {
		// Positions use the floored first index, so a fractional first does not shift the slots.
		return bounds.getX() + (indexOf(time) - getFirstIndex()) * getBarSpacing();
	}

	public double getX(long time) { return xFor(time); }

	public double timeToX(long time) { return xFor(time); }

	/** The start time of the bar slot at x. */
	public long timeFor(double x) {
		// With no bars there is no time to give, and 0 is returned.
		if (bars.isEmpty()) return 0;
		int i = indexForX(x);
		if (i >= 0 && i < bars.size()) return bars.get(i).getStartTime();
		ChartBar b = i < 0 ? bars.getFirst() : bars.getLast();
		// Outside the loaded bars the time steps by the bar size from the nearer end. Slot -2
		// gives the first bar's start minus two sizes, and slot size + 1 gives the last bar's
		// start plus two sizes.
		return b.getStartTime() + (long)(i < 0 ? i : i - bars.size() + 1) * b.getBarSize().getSizeMillis();
	}

	public long getTime(double x) { return timeFor(x); }

	public long getMinTime() {
		return timeFor(bounds.getX());
	}

	public ChartBar findBar(long time) {
		// indexOf points at the next bar when the time falls in a gap, so the contains check turns
		// that case into null.
		double i = indexOf(time);
		ChartBar b = getBar((long)i);
		return b != null && b.contains(time) ? b : null;
	}

	public void addMarker(String id, Long time, Color color) {
		// The boxed time is stored as given, null included, together with the colour.
		markers.put(id, new Object[] {time, color});
	}

	public void removeMarker(String id) {
		markers.remove(id);
	}

	/** id -> {Long time, Color}, in the order added. */
	public Map<String, Object[]> getMarkers() {
		// Returns the live map, not a copy, so changes made through it change the markers.
		return markers;
	}
}
