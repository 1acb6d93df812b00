/*
 * Mirrors a ChartSettings object into JavaFX properties that UI controls can read, set and bind,
 * and writes property changes back into those settings. The constructor builds seven panels,
 * attaches a listener that reloads the properties whenever the settings report a change, and loads
 * the current values. Only after that does it add the write-back listeners. Some of those
 * listeners also reset the scale, redraw the chart or call notifyUpdated. The class also answers
 * chart-model queries. These include the percent-change reference bar for each instrument, which
 * is cached until the current bar changes, along with the chart, trade and order instruments, the
 * time zone, roll settings and the future-point overrides that sit on top of global preferences.
 */
package com.melsanex.platform.ui.draw.graph;

import app.chartui.ChartActions;
import bars.Bar;
import bars.ChartBar;
import chart.ChartInstance;
import values.TimeZoneSetting;

import com.melsanex.common.Utils;
import com.melsanex.common.ui.util.QueryProperty;
import com.melsanex.platform.common.BarUtil;
import com.melsanex.platform.common.Enums.AxisStyle;
import com.melsanex.platform.common.Enums.BarType;
import com.melsanex.platform.common.Enums.DataMode;
import com.melsanex.platform.common.Enums.PercentChangeBar;
import com.melsanex.platform.common.Enums.Scaling;
import com.melsanex.platform.common.Enums.WaveDegree;
import com.melsanex.platform.common.Enums.WaveVisibility;
import com.melsanex.platform.common.Enums.YScaleType;
import com.melsanex.platform.common.Globals;
import com.melsanex.platform.common.themes.BarTheme;
import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.RollSettings;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.DataSeries;
import com.melsanex.platform.sdk.common.Defaults;
import com.melsanex.platform.sdk.common.Enums.BarData;
import com.melsanex.platform.ui.draw.figure.component.ComponentInstance;
import com.melsanex.platform.ui.draw.settings.ChartSettings;
import com.melsanex.platform.ui.draw.settings.ViewOptions;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;

/**
 * View model for one chart panel. Every mirrored property is paired with a field in settings, and
 * getProperty exposes most of them to UI code by name.
 */
public class ChartViewModel implements ChartModel.ChartContext, QueryProperty  {
	private ChartPanel chartPanel;
	private boolean customRange = false;
	private ChartSettings settings;
	private PercentChangeBar percentChangeBar = PercentChangeBar.FIRST_BAR;
	/**
	 * Used only when percentChangeBar is SPECIFIC_BAR, as the time-axis bar index passed to
	 * getBar.
	 */
	private long percentChangeBarIndex = 0;
	private DoubleProperty spacing = new SimpleDoubleProperty(6.0);
	private Defaults defaults;
	private ObjectProperty<Account> account = new SimpleObjectProperty<>();
	private ObjectProperty<BarSize> barSize = new SimpleObjectProperty<>();
	private ObjectProperty<GraphPanel> selectedPanel = new SimpleObjectProperty<>();
	private ObjectProperty<ComponentInstance> selectedDrawing = new SimpleObjectProperty<>();
	private ObjectProperty<Bar> currentBar = new SimpleObjectProperty<>();
	/**
	 * Maps an instrument key to that instrument's bar at the same start time as currentBar. The
	 * listener on currentBar clears it, so entries only hold while the reference bar is unchanged.
	 */
	@SuppressWarnings("rawtypes")
	private Map barCache = new HashMap();
	protected ObjectProperty<MWInstrument> instrument = new SimpleObjectProperty<>();
	private ObjectProperty<MWInstrument> tradeInstrument = new SimpleObjectProperty<>();
	private BooleanProperty showPriceAxis = new SimpleBooleanProperty(false);
	private BooleanProperty showAnalysis = new SimpleBooleanProperty(true);
	private BooleanProperty showRangeOutline = new SimpleBooleanProperty(false);
	private BooleanProperty showCommentary = new SimpleBooleanProperty(true);
	private BooleanProperty showTrendLines = new SimpleBooleanProperty(true);
	private BooleanProperty showStudies = new SimpleBooleanProperty(true);
	private BooleanProperty semiLog = new SimpleBooleanProperty(false);
	private BooleanProperty extendedData = new SimpleBooleanProperty(false);
	private BooleanProperty restartDaily = new SimpleBooleanProperty(Globals.getConfig().isRestartDaily());
	private BooleanProperty showGrid = new SimpleBooleanProperty(false);
	private ObjectProperty<BarData> barData = new SimpleObjectProperty<>(BarData.PRICE);
	private ObjectProperty<BarType> barType = new SimpleObjectProperty<>(BarType.OHLC);
	private ObjectProperty<DataMode> dataMode = new SimpleObjectProperty<>(DataMode.NORMAL);
	private BooleanProperty autoScale = new SimpleBooleanProperty(Globals.isDefaultAutoScale());
	private BooleanProperty scaleFromDOM = new SimpleBooleanProperty(false);
	private BooleanProperty lockComponents = new SimpleBooleanProperty(false);
	private BooleanProperty groupStudies = new SimpleBooleanProperty(Globals.getDefaultChartSettings().isGroupStudies());
	private BooleanProperty cursorData = new SimpleBooleanProperty(false);
	private BooleanProperty hiddenComponents = new SimpleBooleanProperty(false);
	private ObjectProperty<Crosshair> crosshair = new SimpleObjectProperty<>(null);
	private ObjectProperty<Point2D> crosshairPoint = new SimpleObjectProperty<>(new Point2D.Double(-1, 5));
	private Runnable settingsListener = ()-> { loadFromSettings(); };
	private List<GraphPanel> panels = new ArrayList<>();
	private WaveVisibility waveVisibility = WaveVisibility.AUTO_HIDE;
	private WaveDegree minWaveDegree = WaveDegree.PICO;
	private WaveDegree maxWaveDegree = WaveDegree.SUPER_MILLENNIUM;
	/**
	 * Null means follow the global preference. Both start null, the second by field default, and
	 * the setters store a value only when it differs from the preference.
	 */
	private Boolean futurePointsOverride = null, noFuturePointsOverride;

	private RollSettings rollSettings;
	/**
	 * Starts false; this class never sets it itself, only through setReady.
	 */
	private boolean ready = false;

	public ChartViewModel(ChartPanel chartPanel, ChartSettings settings) {
		this.chartPanel = chartPanel;
		// A null settings argument gets a fresh settings object built from the global default
		// chart settings.
		if (settings == null) settings = Globals.getDefaultChartSettings().createChartSettings();
		this.settings = settings;
		
		final ViewOptions options = Globals.getViewOptions();

		// List order matters: selectPanel falls back to index 0, the price panel, when nothing is
		// selected yet.
		panels.add(new Panels.PricePanel(chartPanel));
		panels.add(new Panels.VolumePanel(chartPanel));
		panels.add(new Panels.CommentaryPanel(chartPanel));
		panels.add(new Panels.TrendLinePanel(chartPanel));
		panels.add(new Panels.AnalysisPanel(chartPanel));
		panels.add(new Panels.StudyPanel(chartPanel));
		panels.add(new Panels.WavePanel(chartPanel));

		defaults = new ChartDefaults.DefaultSettings();

		// Switching the data mode into or out of PERCENT_CHANGE resets the value offset to zero.
		// This listener is added before loadFromSettings, so the initial load can trigger it too.
		dataMode.addListener((obs, old, nv) -> {
			if (nv == DataMode.PERCENT_CHANGE || old == DataMode.PERCENT_CHANGE)
				this.settings.setValueOffset(0.0);
		});

		crosshair.addListener((obs, o, c)-> {
			// Does nothing once the panel is destroyed, or when neither the crosshair label nor
			// cursor data is enabled.
			if (!chartPanel.isDestroyed() && (options.isShowCrosshairLabel() || isCursorData())) {
				TimeAxis ta = getTimeAxis();
				// Only mark the crosshair time while it lies inside the visible time range
				if (c == null || c.getTime() < ta.getMinTime() || ta.getX(c.getTime()) > ta.getPlotArea().getMaxX()) {
					ta.removeMarker("__CROSSHAIR__");
					chartPanel.refreshOverlay();
				}
				else {
					// The marker appears when labels are on, or when the crosshair came from
					// another chart and crosshairs are linked. With snapping, the time passes
					// through its x coordinate and back, so the label shows the time the axis
					// gives that pixel.
					if (options.isShowCrosshairLabel() || (c.getSource() != getChart() && options.isLinkCrosshairs()))
						ta.addMarker("__CROSSHAIR__", Long.valueOf(options.isSnapToBar() ? ta.getTime(ta.getX(c.getTime())) : c.getTime()), getChartTheme().getCrossHairInd());
					else
						ta.removeMarker("__CROSSHAIR__");
					chartPanel.refreshOverlay();
				}
			}
		});

		// Moving the cursor point repaints the overlay only while cursor data is shown.
		crosshairPoint.addListener((obs, o, n) -> { if (!chartPanel.isDestroyed() && isCursorData()) chartPanel.refreshOverlay(); });
		// The reload listener goes on before the first load. From then on, any settings change
		// announced to listeners copies every mirrored value back into these properties.
		this.settings.addListener(settingsListener);
		loadFromSettings();

		// The write-back listeners are attached only after the initial loadFromSettings, so
		// loading values from settings does not write them straight back.
		barSize.addListener((obs, old, barSize)-> this.settings.setBarSize(barSize));
		spacing.addListener((obs, old, spacing)-> this.settings.setSpacing(spacing.doubleValue()));
		showPriceAxis.addListener((obs, old, showPriceAxis)-> this.settings.setShowPriceAxis(showPriceAxis));
		showAnalysis.addListener((obs, old, showAnalysis)-> { this.settings.setShowAnalysis(showAnalysis); repaintChart(); });
		showRangeOutline.addListener((obs, old, showRangeOutline)->this.settings.setRangeOutline(showRangeOutline));
		showCommentary.addListener((obs, old, showCommentary)-> { this.settings.setShowCommentary(showCommentary); repaintChart(); });
		showTrendLines.addListener((obs, old, showTrendLines)-> { this.settings.setShowTrendLines(showTrendLines); repaintChart(); });
		showStudies.addListener((obs, old, showStudies)-> { this.settings.setShowStudies(showStudies); repaintChart(); });
		// Marks the value axis dirty so it recomputes for the new scale type. The early return
		// skips the redraw when settings already hold that scale type.
		semiLog.addListener((obs, old, semiLog)-> {
			YScaleType scale = semiLog ? YScaleType.SEMI_LOG : YScaleType.LINEAR;
			if (scale == this.settings.getYScaleType()) return;
			this.settings.setYScaleType(scale);
			chartPanel.getDataManager().getValueAxis().setDirty(true);
			repaintChart();
			this.settings.notifyUpdated();
		});
		extendedData.addListener((obs, old, extendedData)->this.settings.setExtendedData(extendedData));
		showGrid.addListener((obs, old, showGrid)->this.settings.setShowGrid(showGrid));
		barData.addListener((obs, old, barData)->this.settings.setBarData(barData));
		// The data mode follows the new bar type: Heikin-Ashi types give HEIKIN_ASHI,
		// PERCENT_CHANGE gives PERCENT_CHANGE, and anything else gives NORMAL. A null type is
		// stored without touching the data mode. The mode goes into settings directly, not through
		// the dataMode property.
		barType.addListener((obs, old, type)-> {
			if (type == this.settings.getBarType()) return;
			this.settings.setBarType(type);
			// the data mode follows the new bar type
			if (type == null) return;
			if (type.isHA()) this.settings.setDataMode(DataMode.HEIKIN_ASHI);
			else this.settings.setDataMode(type == BarType.PERCENT_CHANGE ? DataMode.PERCENT_CHANGE : DataMode.NORMAL);
			this.settings.notifyUpdated();
		});
		dataMode.addListener((obs, old, dataMode)-> this.settings.setDataMode(dataMode));
		// Turning auto scale off always picks PRICE_RANGE, so a chart that used SQUARE scaling
		// switches to price-range scaling. The scale is reset before the redraw so the new mode
		// starts from scratch.
		autoScale.addListener((obs, old, autoScale)-> {
			Scaling scale = autoScale ? Scaling.AUTO_SCALE : Scaling.PRICE_RANGE;
			if (this.settings.getScaling() == scale) return;
			this.settings.setScaling(scale);

			chartPanel.getDataManager().resetScale();
			chartPanel.redraw(true, false);
			this.settings.notifyUpdated();
		});
		lockComponents.addListener((obs, old, lock)->this.settings.setLockComponents(lock));
		// Grouping changes the panel layout, so the redraw is called with true for both of its
		// arguments.
		groupStudies.addListener((obs, old, group)-> {
			if (this.settings.isGroupStudies() == group) return;
			this.settings.setGroupStudies(group);
			chartPanel.redraw(true, true);
			this.settings.notifyUpdated();
		});
		cursorData.addListener((obs, old, cursorData)->this.settings.setCursorData(cursorData));
		hiddenComponents.addListener((obs, old, hiddenComponents)-> { this.settings.setHiddenComponents(hiddenComponents); repaintChart(); });
		// An id from the view options that matches no panel leaves the first panel selected,
		// because nothing is selected yet.
		selectPanel(Globals.getViewOptions().getDefaultPanel().getId());

		// bindBidirectional first copies the chart instance's value into each local property. For
		// showPriceAxis, that change also reaches settings through the listener above.
		if (chartPanel.getChartInstance() != null) {
			ChartInstance ci = chartPanel.getChartInstance();
			account.bindBidirectional(ci.accountProperty());
			showPriceAxis.bindBidirectional(ci.showPriceAxisProperty());
			instrument.bindBidirectional(ci.instrumentProperty());
		}

		// Added after the binding, so the initial account copied from the chart instance does not
		// request a sync. The sync is skipped while no data manager exists.
		account.addListener((obs, o, a) -> {
			ChartDataManager dataManager = chartPanel.getDataManager();
			if (dataManager == null) return;
			dataManager.requestOrderSync();
    		dataManager.requestExecutionSync();
		});
		
		currentBar.addListener((obs,o,n) -> barCache.clear());

	}

	/**
	 * Read-only view; the panel set is fixed at construction.
	 */
	public List<GraphPanel> getPanels() {
		return Collections.unmodifiableList(panels);
	}

	/**
	 * Initializes the panel each time it is selected. An unknown id keeps the current selection,
	 * and falls back to the first panel only when there is none.
	 */
	public void selectPanel(String id) {
		GraphPanel panel = findPanel(id);
		if (panel != null) {
			panel.initialize();
			selectedPanel.set(panel);
		}
		else if (selectedPanel.get() == null) {
			panel = panels.get(0);
			panel.initialize();
			selectedPanel.set(panel);
		}
	}
 
	/**
	 * Linear search by id; returns null when no panel matches.
	 */
	public GraphPanel findPanel(final String id) {
		for (GraphPanel p : panels)
			if (Utils.isEqual(p.getId(), id))
				return p;
		return null;
	}

	@Override
	public Property getProperty(String name) {
		switch (name) {
			case "showAnalysis": return showAnalysis;
			case "showTrendLines": return showTrendLines;
			case "showCommentary": return showCommentary;
			case "showStudies": return showStudies;
			case "semiLog": return semiLog;
			case "rangeOutline": return showRangeOutline;
			case "extendedData": return extendedData;
			case "barSize": return barSize;
			case "barData": return barData;
			case "showGrid": return showGrid;
			case "barType": return barType;
			case "dataMode": return dataMode;
			case "autoScale": return autoScale;
			case "lockComponents": return lockComponents;
			case "groupStudies": return groupStudies;
			case "cursorData": return cursorData;
			case "hiddenComponents": return hiddenComponents;
			case "scaleFromDOM": return scaleFromDOM;
		}
		return null;
	}

	/**
	 * Copies settings into the properties one by one. A property whose value changes fires its
	 * listeners here, which is why the early returns in the write-back listeners matter.
	 */
	private void loadFromSettings() {
		barSize.set(settings.getBarSize());
		spacing.set(settings.getSpacing());
		showPriceAxis.set(settings.isShowPriceAxis());
		showAnalysis.set(settings.isShowAnalysis());
		showRangeOutline.set(settings.isRangeOutline());
		showCommentary.set(settings.isShowCommentary());
		showTrendLines.set(settings.isShowTrendLines());
		showStudies.set(settings.isShowStudies());
		semiLog.set(settings.getYScaleType() == YScaleType.SEMI_LOG);
		showGrid.set(settings.isShowGrid());
		barData.set(settings.getBarData());
		barType.set(settings.getBarType());
		dataMode.set(settings.getDataMode());
		autoScale.set(settings.getScaling() == Scaling.AUTO_SCALE);
		lockComponents.set(settings.isLockComponents());
		groupStudies.set(settings.isGroupStudies());
		cursorData.set(settings.isCursorData());
		hiddenComponents.set(settings.isHiddenComponents());

		// The settings' instance settings are applied to the chart instance, when one exists,
		// before extendedData and restartDaily are loaded.
		ChartInstance ci = chartPanel == null ? null : chartPanel.getChartInstance();
		if (ci != null) ci.applyInstanceSettings(settings.getInstanceSettings());
		extendedData.set(settings.isExtendedData());
		restartDaily.set(settings.isRestartDaily());
	}

	public void updateChart(boolean animate, boolean force) {
		chartPanel.updateChart(animate, force);
	}

	public void repaintChart() {
		// Clears the draw cache before redrawing so cached drawing is not reused for the changed
		// options.
		chartPanel.clearDrawCache();
		chartPanel.redraw(true, false);
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean r) {
		ready = r;
	}

	public TimeAxis getTimeAxis() {
		return chartPanel.getTimeAxis();
	}

	public TimeAxis getTimeScale() { return getTimeAxis(); }

	public ChartPanel getChart() {
		return chartPanel;
	}

	public ChartPanel getChartPanel() { return chartPanel; }

	public ChartActions getDrawingContext() {
		// Requires a chart instance; this method does not check for null.
		ChartInstance ci = chartPanel.getChartInstance();
		return ci.getChartActions();
	}

	public boolean isCursorData() {
		return cursorData.get();
	}

	public void setCursorData(boolean cursorData) {
		this.cursorData.set(cursorData);
	}

	/**
	 * Cycles CANDLESTICK, then OHLC, then LINE, then back to CANDLESTICK. For LINE, index 2 + 1 =
	 * 3 reaches the list size and wraps to 0. Any other type gives indexOf -1 + 1 = 0, so it also
	 * switches to CANDLESTICK.
	 */
	public void cycleBarType() {
		final java.util.List<BarType> types = Utils.asList(new BarType[] {BarType.CANDLESTICK, BarType.OHLC, BarType.LINE});
		int index = types.indexOf(barType.get()) + 1;
		if (index < 0 || index >= types.size()) index = 0;
		barType.set(types.get(index));
	}

	@Override
	public PercentChangeBar getPercentChangeBar() {
		return percentChangeBar;
	}

	public long getPercentChangeBarIndex() {
		return percentChangeBarIndex;
	}

	/**
	 * The index only matters for SPECIFIC_BAR. The reference bar is recomputed at once, which also
	 * clears barCache.
	 */
	public void setPercentChangeBar(PercentChangeBar percentChangeBar, long index) {
		this.percentChangeBar = percentChangeBar;
		this.percentChangeBarIndex = index;
		updatePercentChangeBar();
	}

	@Override
	public void updatePercentChangeBar() {
		// Outside percent-change mode, currentBar keeps its last value.
		if (!isPercentChangeMode()) return;
		TimeAxis ta = chartPanel.getTimeAxis();
		Bar bar;
		switch (percentChangeBar) {
		case FIRST_BAR:
			bar = ta.getFirstBar();
			break;
		case LAST_BAR:
			bar = ta.getLastBar();
			break;
		case SPECIFIC_BAR:
			bar = ta.getBar(percentChangeBarIndex);
			break;
		default:
			bar = null;
		}
		// Stores a copy instead of the time axis's own bar instance. Setting currentBar, even to
		// null, clears barCache through the constructor's listener.
		if (bar != null) bar = bar.copy();
		currentBar.set(bar);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Bar getBarForInstrument(String key) { 
		// With no reference bar, no instrument gets a bar.
		Bar bar = currentBar.get();
		if (bar == null) return null;
		// The base instrument's reference bar is currentBar itself; only other instruments are
		// looked up and cached.
		if (Utils.isEqual(key, getBaseInstrument().getKey())) return bar;
		Bar cbar = (Bar)barCache.get(key);
		if (cbar != null) return cbar;
		MWInstrument inst = MWInstrument.byKey(key);
		if (inst == null) return null;

		ChartModel.DataSource dataSource = chartPanel.getDataSource();
		List<Bar> bars = dataSource.getBars(getBarSize(), inst);
		// If the chart's bar size has no bars for the instrument, falls back to the first data
		// source entry for that instrument whose bar size does have bars.
		if (Utils.isEmpty(bars)) {
			for (ChartModel.DataSourceEntry e : dataSource.getEntries()) {
				if (Utils.isEqual(e.getInstrument(), inst)) {
					bars = dataSource.getBars(e.getBarSize(), inst);
					if (!Utils.isEmpty(bars)) break;
				}
			}
		}
		if (Utils.isEmpty(bars)) return null;
    	// Matches on the reference bar's start time. A negative index means the other series has
    	// no bar at that time, and nothing is cached, so the lookup repeats on the next call.
    	int index = BarUtil.indexOf(bars, bar.getStartTime());
    	if (index < 0) return null;
		cbar = bars.get(index).copy();
    	barCache.put(key, cbar);
		return cbar;
	}

	public GraphPanel getActivePanel() {
		// A selected drawing takes precedence over the selected panel.
		return getSelectedDrawing() == null ? getSelectedPanel() : getSelectedDrawing();
	}

	public ComponentInstance getSelectedDrawing() {
		return selectedDrawing.get();
	}

	public ObjectProperty<ComponentInstance> selectedDrawingProperty() {
		return selectedDrawing;
	}

	public void setSelectedDrawing(ComponentInstance selectedDrawing) {
		this.selectedDrawing.set(selectedDrawing);
	}

	public GraphPanel getSelectedPanel() {
		return selectedPanel.get();
	}

	public ObjectProperty<GraphPanel> selectedPanelProperty() {
		return selectedPanel;
	}

	public void setSelectedPanel(GraphPanel selectedPanel) {
		this.selectedPanel.set(selectedPanel);
	}

	@Override
	public ObjectProperty<Bar> currentBarProperty() {
		return currentBar;
	}

	@Override
	public BarData getBarData() { return barData.get(); }

	public void setBarData(BarData barData) { this.barData.set(barData); }

	public boolean isShowStudies() {
		return showStudies.get();
	}

	public boolean isGroupStudies() {
		return groupStudies.get();
	}

	public void setGroupStudies(boolean groupStudies) {
		this.groupStudies.set(groupStudies);
	}

	public boolean isShowPriceAxis() {
		return showPriceAxis.get();
	}

	public void setShowPriceAxis(boolean showPriceAxis) {
		this.showPriceAxis.set(showPriceAxis);
	}

	public BooleanProperty showPriceAxisProperty() {
		return showPriceAxis;
	}

	public boolean isScaleFromDOM() {
		return scaleFromDOM.get();
	}

	/** While the order book sets the price scale, the chart does not rescale itself. */
	public boolean isScaleLocked() { return isScaleFromDOM(); }

	public void setScaleFromDOM(boolean fromDOM) {
		this.scaleFromDOM.set(fromDOM);
	}

	public BooleanProperty scaleFromDOMProperty() {
		return scaleFromDOM;
	}

	public ObjectProperty<Account> accountProperty() {
		return account;
	}

	public Account getAccount() {
		return account.get();
	}

	public ObjectProperty<MWInstrument> instrumentProperty() {
		return instrument;
	}

	public MWInstrument getInstrument() {
		// A chart instance's instrument is returned as is, without the active-contract or account
		// mapping below.
		if (chartPanel.getChartInstance() != null) return chartPanel.getChartInstance().getInstrument();
		MWInstrument i = instrumentProperty().get();
		if (i == null) {
			Ticker t = getTicker();
			if (t == null) return null;
			i = t.getInstrument();
		}
		// Otherwise the instrument comes from the property or the ticker, is replaced by its
		// active contract when one exists, and is then mapped for the current account, which may
		// be null.
		if (i == null) return null;
		MWInstrument actv = i.getActiveContract();
		if (actv != null) i = actv;
		return i.getAcctInstrument(getAccount());
	}

	public ObjectProperty<BarSize> barSizeProperty() {
		return barSize;
	}

	@Override
	public BarSize getBarSize() {
		return barSize.get();
	}

	public void setBarSize(BarSize barSize) {
		this.barSize.set(barSize);
	}

	public ChartSettings getSettings() {
		return settings;
	}

	public boolean isAutoScale() {
		// Reads the scaling from settings rather than the autoScale property.
		return settings.getScaling() == Scaling.AUTO_SCALE;
	}

	public void setAutoScale(boolean autoScale) {
		this.autoScale.set(autoScale);
	}

	public boolean isSquareScale() {
		return settings.getScaling() == Scaling.SQUARE;
	}

	public boolean isPriceRangeScale() {
		return settings.getScaling() == Scaling.PRICE_RANGE;
	}

	public boolean isFixedRange() { return isPriceRangeScale(); }

	public boolean isFixedPercent() { return isSquareScale(); }

	/** SQUARE scaling keeps ticks per bar: the price range follows the bar spacing. */
	public double getScreenRatio() { return getSpacing(); }

	public Crosshair getCrosshair() {
		return crosshair.get();
	}

	public void setCrosshair(Crosshair c) {
		this.crosshair.set(c);
	}

	public Point2D getCrosshairPoint() {
		return crosshairPoint.get();
	}

	public void setCrosshairPoint(Point2D crosshairPoint) {
		this.crosshairPoint.set(crosshairPoint);
	}

	public ObjectProperty<Point2D> crosshairPointProperty() {
		return crosshairPoint;
	}

	public double getLeftMargin() {
		return settings.getLeftMargin();
	}

	public double getRightMargin() {
		return settings.getRightMargin();
	}

	public double getBottomMargin() {
		return settings.getBottomMargin();
	}

	@Override
	public MWInstrument getBaseInstrument() {
		return chartPanel.getBaseDataManager().getInstrument();
	}

	public MWInstrument getCurrentInstrument() {
		// Without a chart instance, falls back to the base data manager's instrument.
		ChartInstance ci = chartPanel == null ? null : chartPanel.getChartInstance();
		if (ci == null) return getBaseInstrument();
		return ci.instrumentProperty().get();
	}

	public long getLastBarTime() {
		return chartPanel.getLastBarTime();
	}

	public Ticker getTicker() {
		return chartPanel.getDataSource().getTicker();
	}

	public ObservableValue<Ticker> tickerProperty() { return chartPanel.getDataManager().tickerProperty(); }

	public DataSeries getDataSeries() { return chartPanel.getDataManager().getDataSeries(); }

	/** The instrument orders go to: the chart's own unless another is set. */
	public MWInstrument getTradeInstrument() { return tradeInstrument.get() != null ? tradeInstrument.get() : getInstrument(); }

	public ObjectProperty<MWInstrument> tradeInstrumentProperty() { return tradeInstrument; }

	/**
	 * Trading depends only on an account being selected.
	 */
	public boolean isTradingEnabled() { return getAccount() != null; }

	/**
	 * Without an account, any separate trade instrument is ignored and the chart's instrument is
	 * used.
	 */
	public MWInstrument getOrderInstrument() { return isTradingEnabled() ? getTradeInstrument() : getInstrument(); }

	/** The container holds one chart, which is the primary one. */
	public boolean isPrimary() { return true; }

	public AxisStyle getAxisStyle() {
		return Globals.getViewOptions().getAxisStyle();
	}

	@Override
	public boolean isNotExtendedData() {
		// Reads settings, not the extendedData property.
		return !settings.isExtendedData(); 
	}

	/**
	 * Inverted setter: passing true turns extended data off.
	 */
	public void setNotExtendedData(boolean flag) { extendedData.set(!flag); }

	public boolean isExtendedData() { return settings.isExtendedData(); }

	public void setExtendedData(boolean flag) { extendedData.set(flag); }

	public BooleanProperty extendedDataProperty() { return extendedData; }

	public BooleanProperty restartDailyProperty() { return restartDaily; }

	public boolean isUseHistorical() { return Globals.getConfig().isUseHistorical(); }

	public ChartTheme getChartTheme() { return settings.getChartTheme(); }

	public ChartTheme getTheme() { return getChartTheme(); }

	public BarTheme getColors() { return getBarTheme(); }

	public BarTheme getBarTheme() { return settings.getBarTheme(); }

	public BarTheme getBarStyle() { return getBarTheme(); }

	public boolean isRangeOutline() { return showRangeOutline.get(); }

	public Defaults getDefaults() { return defaults; }

	@Override
	public boolean isPercentChangeMode() { return dataMode.get() == DataMode.PERCENT_CHANGE; }

	public boolean isRelative() { return isPercentChangeMode(); }

	public ChartBar getFirstBar(String key) { return (ChartBar)getBarForInstrument(key); }

	@Override
	public BarType getBarType() { return barType.get(); }

	public void setBarType(BarType barType) { this.barType.set(barType); }

	public ObjectProperty<BarType> barTypeProperty() { return barType; }

	@Override
	public DataMode getDataMode() { return dataMode.get(); }

	public void setDataMode(DataMode dataMode) { this.dataMode.set(dataMode); }

	@Override
	public ObjectProperty dataModeProperty() { return dataMode; }

	public boolean isCustomRange() { return customRange; }

	public void setCustomRange(boolean customRange) { this.customRange = customRange; }

	public double getSpacing() { return spacing.get(); }

	public DoubleProperty spacingProperty() { return spacing; }

	public void setSpacing(double spacing) { this.spacing.set(spacing); }

	public WaveVisibility getWaveVisibility() { return waveVisibility; }

	public void setWaveVisibility(WaveVisibility waveVisibility) { this.waveVisibility = waveVisibility; }

	public WaveDegree getMinWaveDegree() { return minWaveDegree; }

	public void setMinWaveDegree(WaveDegree minWaveDegree) { this.minWaveDegree = minWaveDegree; }

	public WaveDegree getMaxWaveDegree() { return maxWaveDegree; }

	public void setMaxWaveDegree(WaveDegree maxWaveDegree) { this.maxWaveDegree = maxWaveDegree; }

	/**
	 * A null degree always counts as visible. HIDE_BELOW hides degrees lower than the minimum,
	 * HIDE_ABOVE hides degrees higher than the maximum, and every other visibility mode shows all
	 * degrees.
	 */
	public boolean isWaveDegreeVisible(WaveDegree wd) {
		if (wd == null) return true;
		switch(getWaveVisibility()) {
			case HIDE_BELOW: return !wd.isLower(getMinWaveDegree());
			case HIDE_ABOVE: return !wd.isHigher(getMaxWaveDegree());
			default: return true;
		}
	}

	/**
	 * Only lowers the minimum, and only in HIDE_BELOW mode with a minimum set. It returns true
	 * when it changed the minimum, so a degree that was just hidden becomes visible. An equal or
	 * higher degree leaves the minimum unchanged and returns false.
	 */
	public boolean adjustMinWaveDegree(WaveDegree wd) {
		if (wd == null || getWaveVisibility() != WaveVisibility.HIDE_BELOW || getMinWaveDegree() == null) return false;
		if (wd.isLower(getMinWaveDegree())) {
			setMinWaveDegree(wd);
			return true;
		}
		return false;
	}

	public double getChartWidth() {
		// Uses the data manager's view width; with no panel or data manager, a fixed width of 600
		// is returned.
		if (chartPanel != null && chartPanel.getDataManager() != null)
			return chartPanel.getDataManager().getViewBounds().getWidth();
		return 600;
	}

	public TimeZone getTimeZone() {
		// A chart zone applies only when it is enabled and non-null; otherwise the global zone is
		// used.
		TimeZoneSetting tz = settings.getTimeZoneSetting();
		if (tz.isEnabled() && tz.getTimeZone() != null) return tz.getTimeZone();
		return Globals.getTimeZone();
	}

	public void setTimeZone(TimeZone tz) {
		// Setting the zone already in effect does nothing. A null zone, or one equal to the global
		// zone, is stored disabled so the chart keeps following the global setting; any other zone
		// is stored enabled.
		if (Utils.isEqual(tz, getTimeZone())) return;
		if (tz == null || Utils.isEqual(tz, Globals.getTimeZone())) settings.setTimeZoneSetting(new TimeZoneSetting(tz, false));
		else settings.setTimeZoneSetting(new TimeZoneSetting(tz)); 
	}

	public RollSettings getRollSettingsOverride() { return rollSettings; }

	@Override
	public RollSettings getRollSettings() {
		// The override set by setRollSettings takes precedence over the base instrument's roll
		// settings.
		return rollSettings != null ? rollSettings : getBaseInstrument().getRollSettings();
	}

	public void setRollSettings(RollSettings rs) {
		rollSettings = rs;
	}

	public boolean isShowFuturePoints() {
		return futurePointsOverride == null ? 
				Globals.getPreferences().isShowFuturePoints() :
				futurePointsOverride;
	}

	public void setShowFuturePoints(boolean flag) {
		// Stores an override only when it differs from the preference. For example, with the
		// preference true, passing false stores false, and passing true clears the override back
		// to null so later preference changes apply again.
		futurePointsOverride = flag == Globals.getPreferences().isShowFuturePoints() ? null : flag; 
	}

	public boolean isNoFuturePoints() {
		return noFuturePointsOverride == null ? 
				Globals.getPreferences().isNoFuturePoints() :
				noFuturePointsOverride;
	}

	public void setNoFuturePoints(boolean flag) {
		// Same rule as setShowFuturePoints: a value equal to the preference clears the override.
		noFuturePointsOverride = flag == Globals.getPreferences().isNoFuturePoints() ? null : flag; 
	}

	public boolean isSemiLog() { return semiLog.get(); }

	public void setSemiLog(boolean flag) { semiLog.set(flag); }

	public void removeSettingsListener() {
		// Detaches the reload listener added in the constructor; after this, settings changes no
		// longer reach these properties.
		settings.removeListener(settingsListener);
	}

	@Override
	public boolean isRestartDaily() { return settings.isRestartDaily(); }

	@Override
	public boolean isShowLegend() { return settings.isShowLegend(); }
	
}
