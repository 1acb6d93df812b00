/*
 * Lays out and paints one study in the price graph's context layer. computeLayout must run before
 * draw: it calculates the study again only when the bars or settings change, fits the study's own
 * scale, rebuilds the volume regions, line paths and bar labels from the study's series, then lays
 * out the figures; draw paints them in that order, followed by the legend label. y and value
 * convert between values and pixels, using either the chart's price scale or the study's fitted
 * range, and the inner Draw hands the same conversions to the study's calculate and to its
 * figures. Hit tests, tooltips and clicks go through the figures.
 */
package app.chart.render;

import bars.ChartBar;
import chartui.ChartInteractive;
import fonts.FontSettings;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.common.PlatformConfig;
import com.melsanex.platform.sdk.common.BarInfo;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.DataContext;
import com.melsanex.platform.sdk.common.DataSeries;
import com.melsanex.platform.sdk.common.Defaults;
import com.melsanex.platform.sdk.common.DrawContext;
import com.melsanex.platform.sdk.common.Instrument;
import com.melsanex.platform.sdk.common.PriceBarInfo;
import com.melsanex.platform.sdk.draw.Figure;
import com.melsanex.platform.service.DataService;
import com.melsanex.platform.ui.draw.graph.ChartPanel;
import com.melsanex.platform.ui.draw.graph.ChartViewModel;
import com.melsanex.platform.ui.draw.graph.PriceScale;
import com.melsanex.platform.ui.draw.graph.TimeAxis;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.input.MouseEvent;

/** A study in the price graph's context layer: its series' renderers, its figures, its legend line. */
public class ChartComponent extends contexts.ChartContext implements ChartContext, ChartInteractive {
	final StudyInstance study;
	private final ChartPanel panel;
	/**
	 * A single Draw, used both for calculate and for laying out and painting the figures.
	 */
	private final Draw dc = new Draw();
	/**
	 * These lists are rebuilt on every computeLayout; paths and pathInfos are parallel, matched by
	 * index.
	 */
	private final List<LabelRenderer> labels = new ArrayList<>();
	private final List<PathRenderer> paths = new ArrayList<>();
	private final List<PriceBarInfo> pathInfos = new ArrayList<>();
	private final List<FilledRegion> regions = new ArrayList<>();
	/**
	 * The key of the last calculation; null means the next layout calculates again, and also that
	 * no figure takes hits.
	 */
	private Object calculated;
	/**
	 * The study's own visible range; an empty range (max not above min) means the chart's price
	 * scale is used.
	 */
	private double min, max;

	public ChartComponent(ChartPanel panel, StudyInstance study) {
		super(panel.getPriceGraph());
		this.panel = panel;
		this.study = study;
		// The back reference lets the study repaint itself and tells the settings dialog that the
		// study is on a chart.
		study.component = this;
	}

	public StudyInstance getStudy() { return study; }

	/**
	 * Not scaled and no price range, so the study never widens the chart's price scale.
	 */
	@Override
	public boolean isScaled() { return false; }

	@Override
	public Double getMinPrice(long startTime, long endTime) { return null; }

	@Override
	public Double getMaxPrice(long startTime, long endTime) { return null; }

	public String formatValue(double value) { return panel.getViewModel().getInstrument().formatValue(value); }

	public double getPlotHeight() { return context.getContentBounds().getHeight(); }

	public boolean isDirectUpdate() { return true; }

	public ChartPanel getChart() { return panel; }

	/** Lock Studies: the studies neither move nor change until it is unlocked. */
	public static boolean isLocked() { return PlatformConfig.getPreferences().lockStudiesProperty().get(); }

	@Override
	public void moveTo(Point2D pt) {
		// While studies are locked, drags leave the label where it is.
		if (!isLocked()) super.moveTo(pt);
	}

	@Override
	public void computeLayout() {
		// The label box keeps its position and becomes the text width plus 4 px wide and 16 px
		// high.
		setBounds(new Rectangle2D.Double(bounds.getX(), bounds.getY(), UIUtil.getTextWidth(study.getLabel(), FontSettings.getLabelFont()) + 4, 16));
		// Cleared before the early return below, so no stale shapes are drawn once the bars are
		// gone.
		labels.clear();
		paths.clear();
		pathInfos.clear();
		regions.clear();
		DataSeries ds = panel.getDataManager().getDataSeries();
		// No bars (offline, or still loading): the study computes and draws nothing
		if (ds == null || ds.size() == 0) {
			calculated = null;
			return;
		}
		// Computed again only when the bars or the settings changed
		Object key = List.of(ds, ds.size(), ds.getBars().getLast().getClose(), study.getSettings().getValueMap().hashCode());
		if (!key.equals(calculated)) {
			calculated = key;
			study.calculate(dc);
		}
		TimeAxis ta = context.getTimeAxis();
		Rectangle2D plot = context.getContentBounds();
		// Must run before any y call below, since y depends on min and max.
		fitScale(ta, plot);
		// Bars are placed at their centre: start x plus half a bar.
		double half = ta.getHalfBarWidth();
		for (StudyInstance.Series s : study.getSeries()) {
			if (s.info() instanceof BarInfo bi) layoutVolume(bi, s.bars(), ta, plot);
			else if (s.info() instanceof PriceBarInfo pi && pi.getType().isLine()) {
				PathRenderer pr = null;
				for (ChartBar b : s.bars()) {
					double x = ta.xFor(b.getStartTime()) + half;
					// The first bar starts the path, with the plot bottom as its base; the bars
					// after it add points.
					if (pr == null) pr = new PathRenderer(pi, x, y(b.getClose()), plot.getMaxY());
					else pr.addPoint(x, y(b.getClose()));
				}
				// A series with no bars adds no path.
				if (pr == null) continue;
				pr.mainPath.setPaint(pi.getColor());
				// The shade is the line colour at alpha 60.
				if (pr.shadePath != null) pr.shadePath.setPaint(UIUtil.withAlpha(pi.getColor(), 60));
				paths.add(pr);
				pathInfos.add(pi);
			}
			else if (s.info() instanceof PriceBarInfo pi) {
				List<PriceBarRenderer> bars = new ArrayList<>();
				for (ChartBar b : s.bars()) {
					double x = ta.xFor(b.getStartTime()) + half;
					// Bars whose centre lies more than half a bar outside the plot are skipped.
					if (x < plot.getX() - half || x > plot.getMaxX() + half) continue;
					// The body is two pixels narrower than a bar and at least 1 px: half 4 gives 6
					// px, while half 1 gives 0, raised to 1.
					bars.add(new PriceBarRenderer(pi, b, x, y(b.getOpen()), y(b.getHigh()), y(b.getLow()), y(b.getClose()), y(b.getClose()), Math.max(1, half * 2 - 2), pi.getColor()));
				}
				// A label is added even when the series has no bars; the tag stays unset then.
				LabelRenderer lr = new LabelRenderer(this, pi, bars);
				ChartBar last = s.bars().isEmpty() ? null : s.bars().getLast();
				if (last != null) {
					// The tag marks the last bar's close even when that bar is off screen.
					lr.tagX = ta.xFor(last.getStartTime()) + half;
					lr.tagY = y(last.getClose());
					lr.tagValue = last.getClose();
				}
				labels.add(lr);
			}
		}
		// Figures are laid out after the series, using the same Draw and the scale fitted above.
		for (Figure f : (List<Figure>) study.figures)
			f.layout(dc);
	}

	// A histogram of the volumes along the bottom fifth of the plot
	private void layoutVolume(BarInfo info, List<ChartBar> bars, TimeAxis ta, Rectangle2D plot) {
		// Starting at 1 means the division below is never by zero; all-zero volumes give bars of
		// zero height.
		long maxVol = 1;
		for (ChartBar b : bars) maxVol = Math.max(maxVol, b.getVolume());
		Color c = UIUtil.withAlpha(panel.getViewModel().getBarTheme().getPriceLine(), 90);
		for (ChartBar b : bars) {
			// For example, a 500 px plot, volume 300 and largest volume 600 give 500 / 5 × 300 /
			// 600 = 50 px.
			double h = plot.getHeight() / 5 * b.getVolume() / maxVol;
			// Each bar starts 1 px after its time and is 2 px narrower than the bar spacing, at
			// least 1 px wide.
			regions.add(new FilledRegion(info, new Rectangle2D.Double(ta.xFor(b.getStartTime()) + 1, plot.getMaxY() - h, Math.max(1, ta.getBarSpacing() - 2), h), c));
		}
	}

	// A study's own scale fits its visible bars in the plot, 10% inside
	private void fitScale(TimeAxis ta, Rectangle2D plot) {
		// Starts from an empty range, so a study without its own scale, or with no visible bars,
		// falls back to the price scale.
		min = Double.MAX_VALUE;
		max = -Double.MAX_VALUE;
		if (!study.isOwnScale()) return;
		for (StudyInstance.Series s : study.getSeries()) {
			if (!(s.info() instanceof PriceBarInfo)) continue;
			for (ChartBar b : s.bars()) {
				double x = ta.xFor(b.getStartTime());
				// Only bars whose start lies inside the plot count, so the range follows
				// scrolling.
				if (x < plot.getX() || x > plot.getMaxX()) continue;
				min = Math.min(min, b.getLow());
				max = Math.max(max, b.getHigh());
			}
		}
	}

	/**
	 * A single visible bar with high equal to low gives max equal to min, which falls back to the
	 * price scale and avoids dividing by zero below.
	 */
	private boolean ownScale() { return max > min; }

	double y(double value) {
		Rectangle2D plot = context.getContentBounds();
		if (!ownScale()) return context.getPriceScale().toY(value);
		// Maps max to 10% below the top and min to 10% above the bottom: with a plot at y 0 and
		// 200 high, min 10 and max 20, value 15 gives 0 + 200 × (0.1 + 0.8 × 0.5) = 100.
		return plot.getY() + plot.getHeight() * (0.1 + 0.8 * (max - value) / (max - min));
	}

	double value(double y) {
		Rectangle2D plot = context.getContentBounds();
		if (!ownScale()) return context.getPriceScale().toPrice(y);
		// The inverse of y: y 100 in the same plot gives (0.5 − 0.1) / 0.8 = 0.5, and 20 − 0.5 ×
		// 10 = 15.
		return max - ((y - plot.getY()) / plot.getHeight() - 0.1) / 0.8 * (max - min);
	}

	@Override
	public void draw(FXGraphics2D g) {
		// the bars of a new bar size are still loading
		if (panel.getDataManager().getDataSeries() == null) return;
		// Volume regions first, then lines, bars and figures, so later shapes paint over earlier
		// ones.
		for (FilledRegion r : regions) r.draw(g, this);
		for (int i = 0; i < paths.size(); i++) paths.get(i).draw(g, pathInfos.get(i), this);
		for (LabelRenderer lr : labels) lr.draw(g, this);
		for (Figure f : (List<Figure>) study.figures)
			if (f.isVisible(dc)) f.draw(g, dc);
		g.setFont(FontSettings.getLabelFont());
		g.setColor(panel.getViewModel().getDefaults().getTextColor());
		// The legend text sits 2 px in from the left and 4 px up from the bottom of the label box.
		g.drawString(study.getLabel(), (float)bounds.getX() + 2, (float)bounds.getMaxY() - 4);
	}

	@Override
	public boolean contains(Point2D pt) {
		// Any part counts as a hit: the label box, a bar label, a volume region or a figure.
		if (bounds.contains(pt)) return true;
		for (LabelRenderer lr : labels) if (lr.hitTest(pt)) return true;
		for (FilledRegion r : regions) if (r.hitTest(pt)) return true;
		return figureAt(pt) != null;
	}

	private Figure figureAt(Point2D pt) {
		// Without a calculation there are no laid-out figures to hit.
		if (calculated == null) return null;
		for (Figure f : (List<Figure>) study.figures)
			if (f.contains(pt.getX(), pt.getY(), dc)) return f;
		return null;
	}

	@Override
	public String getTooltip(Point2D pt) {
		Figure f = figureAt(pt);
		return f == null ? null : f.getPopupMessage(pt.getX(), pt.getY(), dc);
	}

	@Override
	public void onMouseClicked(MouseEvent e, Point2D pt) {
		Figure f = figureAt(pt);
		// Clicks are ignored on empty space and while studies are locked.
		if (f == null || isLocked()) return;
		// Clearing the key makes the next layout calculate again; the refresh below brings that
		// about.
		if (study.onFigureClicked(f, e, pt.getX(), pt.getY())) calculated = null;
		panel.refresh(this);
	}

	/** The chart as the study's figures see it. */
	class Draw implements DrawContext, DataContext {
		/**
		 * One object serves as both the draw context and the data context.
		 */
		public DataContext getDataContext() { return this; }

		public Rectangle getBounds() { return context.getContentBounds().getBounds(); }

		/**
		 * Unlike translate, this gives the bar's start x with no half-bar offset.
		 */
		public int translateTime(long time) { return (int)context.getTimeAxis().xFor(time); }

		public int translateValue(double value) { return (int)Math.round(y(value)); }

		public double translate2Value(double y) { return value(y); }

		public Point2D translate(long time, float value) {
			double x = context.getTimeAxis().xFor(time) + context.getTimeAxis().getHalfBarWidth();
			Rectangle2D plot = context.getContentBounds();
			// Null when the bar's centre lies outside the plot, so figures skip points that are
			// off screen.
			return x < plot.getX() || x > plot.getMaxX() ? null : new Point2D.Double(x, y(value));
		}

		public double getTickHeight() {
			PriceScale ps = context.getPriceScale();
			// The pixel height of one price tick, taken through y so that the study's own scale
			// applies.
			return Math.abs(y(0) - y(ps.getTickSize()));
		}

		public int getBarWidth() { return (int)context.getTimeAxis().getBarSpacing(); }

		public boolean isSelected() { return ChartComponent.this.isSelected(); }

		public Defaults getDefaults() { return panel.getViewModel().getDefaults(); }

		public DataSeries getDataSeries() {
			DataSeries ds = panel.getDataManager().getDataSeries();
			TimeAxis ta = context.getTimeAxis();
			// The chart's bars, with the visible start and end times read from the plot's left and
			// right edges at each call.
			return new DataSeries(ds.getInstrument(), ds.getBarSize(), ds.getBars()) {
				public long getVisibleStartTime() { return ta.timeFor(context.getContentBounds().getX()); }

				public long getVisibleEndTime() { return ta.timeFor(context.getContentBounds().getMaxX()); }
			};
		}

		public Instrument getInstrument() {
			ChartViewModel vm = panel.getViewModel();
			// The instrument is paired with the chart's time zone.
			return new Instrument(vm.getInstrument(), vm.getTimeZone());
		}

		public BarSize getChartBarSize() { return panel.getViewModel().getBarSize(); }

		/**
		 * Regular trading hours whenever the chart does not show extended data.
		 */
		public boolean isRTH() { return !panel.getViewModel().getSettings().isExtendedData(); }

		public long getCurrentTime() { return DataService.currentTime(); }
	}
}
