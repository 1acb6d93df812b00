/*
 * Owns the chart's DataSeries and the load state shared by the FX thread and background tasks. A
 * change of instrument or bar size starts load, and its background result is applied on the FX
 * thread only if no newer load has begun, which the generation counter checks. pollQuote
 * reschedules itself every QUOTE_MILLIS until destroy, and onQuote updates or appends the last
 * bar. shown derives the bars actually displayed for the data mode, and the time axis, price
 * graph, alerts and position line are refreshed from it. Bars the user imports are stored per
 * symbol and interval in the workspace and merged over the provider's bars.
 */
package com.melsanex.platform.ui.draw.graph;

import bars.Bar;
import bars.ChartBar;
import events.DataEvent;

import com.melsanex.common.MWException;
import com.melsanex.common.Tasks;
import com.melsanex.common.Util;
import com.melsanex.platform.common.Enums.DataMode;
import com.melsanex.platform.common.Enums.DataOp;
import com.melsanex.platform.databean.Executions;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.PositionSummary;
import com.melsanex.platform.databean.Positions;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.DataSeries;
import com.melsanex.platform.service.DataService;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import chart.ChartInstance;
import com.melsanex.platform.databean.Alert;
import com.melsanex.platform.databean.AlertHistory;
import trading.Alerts;
import trading.PositionLine;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the bars of the chart's instrument at its bar size through the DataService off the FX
 * thread, polls the instrument's quote into its Ticker and keeps the last bar up to date.
 */
public class ChartDataManager implements ChartModel.DataSource, ChartModel.DataSourceEntry {
	/**
	 * The delay between quote polls, in milliseconds.
	 */
	static final long QUOTE_MILLIS = 2000;

	private final ChartPanel panel;
	private final ChartViewModel viewModel;
	private final ObjectProperty<Ticker> ticker = new SimpleObjectProperty<>(new Ticker(null));
	/**
	 * series is null while loading, while offline, or after a failed fetch with no imported bars.
	 */
	private DataSeries series;
	/**
	 * loading is true from load until its result is applied. destroyed stops polling and drops
	 * late results. syncPending drops repeated trading refreshes while one is queued.
	 */
	private boolean loading, destroyed, syncPending;
	/**
	 * Every load increments this counter, and a finished load whose number is no longer current is
	 * dropped.
	 */
	private int generation;
	/**
	 * The listener is kept in a field so destroy can remove the same object. It moves showPosition
	 * onto the FX thread.
	 */
	private final Runnable positionListener = () -> Platform.runLater(this::showPosition);

	public ChartDataManager(ChartPanel panel) {
		this.panel = panel;
		this.viewModel = panel.getViewModel();
		// Any change of instrument or bar size starts a new load.
		viewModel.instrumentProperty().addListener(o -> load());
		viewModel.barSizeProperty().addListener(o -> load());
		// A data mode change needs no reload, because the displayed bars are derived again from
		// the loaded series.
		viewModel.dataModeProperty().addListener(o -> {
			panel.getTimeAxis().setBars(shown());
			panel.getPriceGraph().onDataReloaded();
			panel.viewChanged();
		});
		// Starts the poll cycle, which then keeps rescheduling itself.
		Tasks.executeLater(this::pollQuote, QUOTE_MILLIS);
		Executions.addListener(positionListener);
	}

	public boolean isLoading() {
		return loading;
	}

	public MWInstrument getInstrument() {
		return viewModel.instrumentProperty().get();
	}

	public BarSize getBarSize() {
		return viewModel.getBarSize();
	}

	public DataSeries getDataSeries() {
		return series;
	}

	public ObjectProperty<Ticker> tickerProperty() {
		return ticker;
	}

	@Override
	public Ticker getTicker() {
		return ticker.get();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Bar> getBars(BarSize barSize, MWInstrument instrument) {
		// Bars are given only for this exact bar size and instrument, and the instrument is
		// compared by identity.
		if (series == null || !barSize.equals(series.getBarSize()) || instrument != series.getInstrument()) return null;
		// The double cast through List<?> views the ChartBar list as a List<Bar>.
		return (List<Bar>)(List<?>)series.getBars();
	}

	@Override
	public Iterable<ChartModel.DataSourceEntry> getEntries() {
		// Once a series exists, the manager is its own only entry.
		return series == null ? List.of() : List.of(this);
	}

	/** The chart's bars are loaded again: for a new instrument or bar size, or a reload. */
	public void load() {
		MWInstrument instrument = getInstrument();
		BarSize barSize = getBarSize();
		DataService session = DataService.getActive();
		// This is the load's number; the FX-thread step below checks that it is still the newest.
		int gen = ++generation;
		// The old bars are cleared at once, so the previous instrument's data is not shown during
		// the load.
		series = null;
		panel.getTimeAxis().setBars(List.of());
		// Offline the ticker stays empty
		ticker.set(session == null || instrument == null ? new Ticker(instrument) : session.getTicker(instrument));
		// Offline, or with no instrument, the chart stays empty
		loading = session != null && instrument != null && barSize != null;
		panel.revalidate();
		panel.viewChanged();
		if (!loading) return;
		// Fetching runs off the FX thread.
		Tasks.execute(() -> {
			DataSeries s = null;
			try {
				s = session.getBars(instrument, barSize);
				session.updateQuote(instrument);
			} catch (MWException e) {
				System.err.println(instrument.getSymbol() + ": " + e.getMessage());
			}
			// Imported bars are merged in even when the fetch failed, and at equal start times the
			// imported bar wins.
			List<ChartBar> imported = readImported(instrument, barSize);
			if (!imported.isEmpty()) s = new DataSeries(instrument, barSize, merge(s == null ? List.of() : s.getBars(), imported));
			DataSeries loaded = s;
			Platform.runLater(() -> {
				// A newer load, or destroy, discards this result.
				if (gen != generation || destroyed) return;
				loading = false;
				series = loaded;
				List<ChartBar> bars = shown();
				panel.getTimeAxis().setBars(bars);
				PriceGraph pg = panel.getPriceGraph();
				pg.onDataLoaded(new DataEvent(DataOp.LOAD, bars));
				// Orders, executions, alerts and the position are redrawn for the new bars.
				pg.refreshOrders();
				pg.refreshExecutions();
				showAlerts();
				showPosition();
				panel.revalidate();
				panel.viewChanged();
			});
		});
	}

	/** The instrument's alerts and alert history, as the price graph shows them. */
	public void showAlerts() {
		PriceGraph pg = panel.getPriceGraph();
		MWInstrument instrument = viewModel.getInstrument();
		// Old alert items are removed first, so each call rebuilds the whole set.
		pg.removeItemsOfType(Alerts.Line.class);
		pg.removeItemsOfType(Alerts.Mark.class);
		if (instrument == null) return;
		ChartInstance chart = panel.getChartInstance();
		for (Object o : Alerts.alerts()) {
			JSONObject a = (JSONObject) o;
			Alert alert = new Alert(instrument, false, false, false, false);
			// A stored alert is shown only for the chart's symbol, when the graph shows alerts and
			// the chart's showAlerts property is true.
			if (a.getString("symbol").equals(instrument.getSymbol()) && pg.showsAlert(alert) && chart.getProperty("showAlerts").getValue() == Boolean.TRUE)
				pg.addItems(new Alerts.Line(pg, a, alert));
		}
		for (Object o : Alerts.history()) {
			JSONObject h = (JSONObject) o;
			AlertHistory history = new AlertHistory(instrument, false, 0);
			// History marks follow the same rule, using showsHistory and the showAlertHistory
			// property.
			if (h.getString("symbol").equals(instrument.getSymbol()) && pg.showsHistory(history) && chart.getProperty("showAlertHistory").getValue() == Boolean.TRUE)
				pg.addItems(new Alerts.Mark(pg, h));
		}
		panel.repaint();
	}

	/** The account's open position in the chart's instrument, while Show Positions is on; it follows fills and closes. */
	public void showPosition() {
		PriceGraph pg = panel.getPriceGraph();
		// The old position line goes first, so a closed position leaves nothing drawn.
		pg.removeItemsOfType(PositionLine.class);
		PositionSummary s = Positions.getSummary(viewModel.getTradeInstrument(), viewModel.getAccount());
		// Nothing is added after destroy or while showPositions is off.
		if (s != null && !destroyed && panel.getChartInstance().getProperty("showPositions").getValue() == Boolean.TRUE)
			pg.addItems(new PositionLine(pg, pg.getTickerValue("avgEntry"), s.getQuantity()));
		panel.repaint();
	}

	// Polls the quote every QUOTE_MILLIS and moves the last bar with the last price
	private void pollQuote() {
		// Once destroyed, no further poll is scheduled.
		if (destroyed) return;
		DataService session = DataService.getActive();
		Ticker t = ticker.get();
		// While offline, without an instrument, or during a load, the poll only reschedules
		// itself.
		if (session == null || t.getInstrument() == null || loading) {
			Tasks.executeLater(this::pollQuote, QUOTE_MILLIS);
			return;
		}
		Tasks.execute(() -> {
			// The values are read before the update and compared after it to find what changed.
			Object bid = t.getProperty("bid"), ask = t.getProperty("ask"), last = t.getProperty("last");
			try {
				session.updateQuote(t.getInstrument());
			} catch (MWException e) {
				// the next poll tries again
			}
			Platform.runLater(() -> {
				// A ticker replaced by a new load in the meantime is ignored. The next poll is
				// scheduled either way, and only after this one finishes, so polls never overlap.
				if (t == ticker.get() && !destroyed) onQuote(t, bid, ask, last);
				Tasks.executeLater(this::pollQuote, QUOTE_MILLIS);
			});
		});
	}

	private void onQuote(Ticker t, Object bid, Object ask, Object last) {
		PriceGraph pg = panel.getPriceGraph();
		if (!Util.isEqual(bid, t.getProperty("bid"))) pg.onTickerChanged(t, "bid", t.getProperty("bid"));
		if (!Util.isEqual(ask, t.getProperty("ask"))) pg.onTickerChanged(t, "ask", t.getProperty("ask"));
		// Alerts are checked on every poll whose ticker has a time, and when Alerts.check returns
		// true the alert items are rebuilt.
		if (t.hasProperty("time") && Alerts.check(t.getInstrument(), t.getLastPrice(), ((Number)t.getProperty("time")).longValue())) showAlerts();
		// Bars are touched only when the last price changed and both a series and a time exist.
		if (Util.isEqual(last, t.getProperty("last")) || series == null || !t.hasProperty("time")) return;
		pg.onTickerChanged(t, "last", t.getProperty("last"));
		float price = t.getLastPrice();
		long time = ((Number)t.getProperty("time")).longValue();
		List<ChartBar> bars = series.getBars();
		ChartBar bar = bars.isEmpty() ? null : bars.getLast();
		// A time inside the last bar updates that bar in place.
		if (bar != null && bar.contains(time)) bar.update(price);
		else if (bar == null || time >= bar.getEndTime()) {
			long size = series.getBarSize().getSizeMillis();
			List<ChartBar> list = new ArrayList<>(bars);
			list.add(new ChartBar(series.getBarSize(), Math.floorDiv(time, size) * size, price, price, price, price, 0));
			series = new DataSeries(series.getInstrument(), series.getBarSize(), list);
		}
		else return;
		List<ChartBar> shown = shown();
		// The time axis gets the bars again only when the shown list is not the one it had: in a
		// derived mode, or when a new bar replaced the series.
		if (shown != bars) {
			panel.getTimeAxis().setBars(shown);
			panel.viewChanged();
		}
		pg.onBarUpdate(shown.getLast(), t);
		panel.repaint();
	}

	// The bars as the data mode shows them: Heikin-Ashi bars are computed from the loaded ones
	private List<ChartBar> shown() {
		List<ChartBar> bars = series == null ? List.of() : series.getBars();
		List<ChartBar> list = new ArrayList<>(bars.size());
		if (viewModel.getDataMode() == DataMode.PERCENT_CHANGE && !bars.isEmpty()) {
			// changes from the view model's reference bar: 0.0125 is +1.25%
			panel.getTimeAxis().setBars(bars);
			viewModel.updatePercentChangeBar();
			ChartBar ref = viewModel.getFirstBar(getInstrument().getKey());
			float base = ref == null ? 0 : ref.getSource().valueFor(viewModel.getSettings().getBarInput(), null);
			// Without a nonzero reference value, the raw bars are returned.
			if (base == 0) return bars;
			for (ChartBar b : bars)
				list.add(new ChartBar(b, b.getOpen() / base - 1, b.getHigh() / base - 1, b.getLow() / base - 1, b.getClose() / base - 1));
			return list;
		}
		if (viewModel.getDataMode() != DataMode.HEIKIN_ASHI) return bars;
		ChartBar prev = null;
		for (ChartBar b : bars) {
			// The Heikin-Ashi close is the average of the four prices: 10, 14, 8 and 12 give 11.
			float close = (b.getOpen() + b.getHigh() + b.getLow() + b.getClose()) / 4;
			// The open is the midpoint of the previous computed bar's open and close; the first
			// bar uses its own open and close.
			float open = prev == null ? (b.getOpen() + b.getClose()) / 2 : (prev.getOpen() + prev.getClose()) / 2;
			// The high and low also take in the new open and close.
			prev = new ChartBar(b, open, Math.max(b.getHigh(), Math.max(open, close)), Math.min(b.getLow(), Math.min(open, close)), close);
			list.add(prev);
		}
		return list;
	}

	// ---- bars the user imported for an instrument at a bar size, kept in the workspace and shown with the provider's
	private static String importName(MWInstrument instrument, BarSize barSize) {
		// There is one workspace entry per symbol and interval in minutes.
		return "imported-" + instrument.getSymbol() + "-" + barSize.getIntervalMinutes();
	}

	private static List<ChartBar> readImported(MWInstrument instrument, BarSize barSize) {
		JSONArray a = Workspace.read(importName(instrument, barSize)).optJSONArray("bars");
		List<ChartBar> list = new ArrayList<>();
		// Each stored bar is an array of time, open, high, low, close and volume.
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONArray b = a.getJSONArray(i);
			list.add(new ChartBar(barSize, b.getLong(0), b.getFloat(1), b.getFloat(2), b.getFloat(3), b.getFloat(4), b.getLong(5)));
		}
		return list;
	}

	/** Adds the bars to the chart's imported ones (a bar replaces the one at its time) and loads the chart again. */
	public void importBars(List<ChartBar> bars) {
		JSONArray a = new JSONArray();
		// New bars replace stored ones at the same start time.
		for (ChartBar b : merge(readImported(getInstrument(), getBarSize()), bars))
			a.put(new JSONArray().put(b.getStartTime()).put(b.getOpen()).put(b.getHigh()).put(b.getLow()).put(b.getClose()).put(b.getVolume()));
		Workspace.write(importName(getInstrument(), getBarSize()), new JSONObject().put("bars", a));
		// The reload merges the stored bars over the provider's bars.
		load();
	}

	/** Removes the chart's imported bars and loads the provider's again; may run off the FX thread. */
	public void clearImported() {
		File f = Workspace.findFile(importName(getInstrument(), getBarSize()));
		if (f != null) f.delete();
		// The reload is handed to the FX thread, since this may be called off it.
		Platform.runLater(this::load);
	}

	// The bars of both lists by time; at the same time the second list's bar
	private static List<ChartBar> merge(List<ChartBar> a, List<ChartBar> b) {
		TreeMap<Long, ChartBar> m = new TreeMap<>();
		for (ChartBar x : a) m.put(x.getStartTime(), x);
		for (ChartBar x : b) m.put(x.getStartTime(), x);
		// TreeMap values come out in ascending start time.
		return new ArrayList<>(m.values());
	}

	/** Loads the account's orders, executions and positions; the graph follows their listeners. */
	public void requestOrderSync() {
		DataService session = DataService.getActive();
		// A request made while one is queued is dropped.
		if (session == null || syncPending) return;
		syncPending = true;
		Tasks.execute(() -> {
			// The flag is cleared when the task starts, so a request made during the refresh
			// queues another one.
			syncPending = false;
			try {
				session.refreshTrading();
			} catch (MWException e) {
				System.err.println(e.getMessage());
			}
		});
	}

	/** Executions come with the same refresh as the orders. */
	public void requestExecutionSync() {
		requestOrderSync();
	}

	public void resetScale() {
		// with no instrument there is nothing to scale
		if (getInstrument() != null) panel.getPriceGraph().resetScale();
	}

	public PriceScale getValueAxis() {
		return panel.getPriceGraph().getPriceScale();
	}

	public Rectangle2D getViewBounds() {
		return panel.getTimeAxis().getBounds();
	}

	public void destroy() {
		destroyed = true;
		// Removes the listener added in the constructor; the destroyed flag also ends polling and
		// discards pending load results.
		Executions.removeListener(positionListener);
	}
}
