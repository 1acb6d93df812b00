/*
 * Hosts a chart in a JavaFX Pane holding one Canvas, drawn through FXGraphics2D; on each resize
 * the plot rectangle is the pane less the price-axis strip at right and the footer below, and the
 * time axis and price graph take it as their bounds. Spacing, settings and scroll changes go
 * through viewChanged, which invalidates paths and relays out. Every change ends in repaint, which
 * folds requests into one paint on the FX thread. Press, drag, release and click handlers share
 * press-state fields, so they rely on that event order. Drawings are ComponentRenderer items of
 * the price graph, and their JSON feeds the EditHistory for undo.
 */
package com.melsanex.platform.ui.draw.graph;

import app.chart.render.ChartComponent;
import app.chart.render.StudyInstance;

import bars.ChartBar;
import canvas.GraphCanvas;
import canvas.Overlay;
import chart.ChartInstance;
import contexts.ChartContext;
import items.BarItem;
import items.GraphItem;
import links.LinkGroup;
import model.EditHistory;
import com.melsanex.platform.ui.draw.figure.component.ComponentRenderer;
import com.melsanex.platform.ui.draw6.component.ComponentRegistry;
import dialogs.ComponentSettingsDialog;
import org.json.JSONArray;
import render.ItemRenderer;
import snapshot.ModelSnapshot;

import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.common.ui.util.QueryProperty;
import com.melsanex.platform.common.Enums.TimeSpan;
import com.melsanex.platform.common.Globals;
import com.melsanex.platform.common.PlatformConfig;
import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.ui.draw.settings.ChartSettings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.Pane;

/**
 * The chart widget: a canvas in a pane that shows the price graph of a chart with its price axis
 * on the right and its time axis below, and routes the mouse to the graph and its items.
 */
public class ChartPanel implements GraphCanvas, GraphView, QueryProperty {
	/**
	 * Pixel sizes: layout cuts the axis width and footer height from the pane, and resetSpace
	 * restores the default bar spacing and the free gap right of the last bar.
	 */
	static final double AXIS_WIDTH = 64, FOOTER_HEIGHT = 22, DEFAULT_SPACING = 6, DEFAULT_GAP = 40;
	private static final Font AXIS_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 11);

	private final ChartInstance chart;
	private final ChartViewModel viewModel;
	private final TimeAxis timeAxis;
	private final ChartDataManager dataManager;
	private final PriceGraph priceGraph;
	private final Canvas canvas = new Canvas();
	private final Pane pane = new Pane(canvas);
	private final FXGraphics2D g2 = new FXGraphics2D(canvas.getGraphicsContext2D());
	/**
	 * select and clearSelection keep each item's selected flag in step with its membership here.
	 */
	private final ObservableList<GraphItem> selection = FXCollections.observableArrayList();
	private final EditHistory editHistory;
	/**
	 * placing is the drawing whose points the chosen tool is still placing, already added to the
	 * price graph as an item; resizing is the selected drawing whose point resizePoint is being
	 * dragged.
	 */
	private ComponentRenderer placing, resizing;
	private int resizePoint;
	/**
	 * movingSelection is set by a primary press on a selected drawing; dragPlacing marks a tool
	 * drawing begun by a drag rather than by clicks.
	 */
	private boolean movingSelection, dragPlacing;
	/**
	 * True from the first wheel zoom until restoreZoom puts back savedSpacing and savedFirst.
	 */
	private final BooleanProperty zoom = new SimpleBooleanProperty(false);
	private final BooleanProperty modified = new SimpleBooleanProperty(false);
	private final Tooltip tooltip = new Tooltip();
	private ContextMenu contextMenu;
	private GraphListener graphListener;
	/**
	 * Recomputed by layout; before the first layout both are empty, so plot.contains is false and
	 * the handlers skip all plot work.
	 */
	private Rectangle2D plot = new Rectangle2D.Double(), footer = new Rectangle2D.Double();
	private double savedSpacing, savedFirst;
	/**
	 * paintPending keeps at most one paint queued; scrolling is set by drags that place, resize,
	 * move or scroll, and it makes onClicked ignore the click that ends such a drag.
	 */
	private boolean destroyed, paintPending, draggingPrice, scrolling;
	/**
	 * pressX and pressY are the press point, lastX the last x seen while dragging, and pressTop
	 * and pressBottom the price scale's top and bottom at the press, which a price-axis drag
	 * scales from; a selection move advances pressY to the latest y.
	 */
	private double pressX, pressY, lastX, pressTop, pressBottom;
	/**
	 * Last pointer position in pane coordinates; null once the pointer leaves the pane or a scroll
	 * drag begins.
	 */
	private Point2D mouse;
	/**
	 * Nesting depth of beginUpdate and endUpdate calls.
	 */
	private int updates;

	public ChartPanel(ChartInstance chart, ChartSettings settings) {
		this.chart = chart;
		// The view model comes first because the time axis and price graph are built on it.
		viewModel = new ChartViewModel(this, settings);
		timeAxis = new TimeAxis(viewModel);
		dataManager = new ChartDataManager(this);
		priceGraph = new PriceGraph(this, viewModel);
		// The history stores the drawings as a JSON string; restoring one reloads the drawings and
		// marks the chart modified without recording a new step.
		editHistory = new EditHistory(() -> getDrawingsJSON().toString(), json -> { setDrawingsJSON(json); modified.set(true); });

		pane.setFocusTraversable(true);
		pane.setMinSize(0, 0);
		pane.widthProperty().addListener(o -> layout());
		pane.heightProperty().addListener(o -> layout());
		viewModel.spacingProperty().addListener(o -> viewChanged());
		viewModel.showPriceAxisProperty().addListener(o -> layout());
		// The destroyed check skips the graph update and relayout once the panel is destroyed.
		viewModel.getSettings().addListener(() -> { if (!destroyed) { priceGraph.onSettingsChanged(); viewChanged(); } });
		PlatformConfig.getPreferences().crossHairProperty().addListener(o -> repaint());
		viewModel.getProperty("showGrid").addListener(o -> repaint());
		viewModel.getProperty("cursorData").addListener(o -> repaint());

		pane.setOnScroll(this::onScroll);
		pane.setOnMousePressed(this::onPressed);
		pane.setOnMouseDragged(this::onDragged);
		pane.setOnMouseReleased(this::onReleased);
		pane.setOnMouseClicked(this::onClicked);
		pane.setOnMouseMoved(this::onMoved);
		pane.setOnMouseExited(this::onExited);
		pane.setOnContextMenuRequested(e -> showContextMenu(e.getX(), e.getY(), e.getScreenX(), e.getScreenY()));
		// Each saved study becomes a ChartComponent in the price graph's context layer, the same
		// way addStudy adds one.
		for (StudyInstance s : settings.getStudies())
			priceGraph.contextLayer.add(new ChartComponent(this, s));
		// Loading starts last, once the graph, axes, listeners and studies are in place.
		dataManager.load();
	}

	// ---- parts
	public Node getNode() { return pane; }

	public ChartInstance getChartInstance() { return chart; }

	/** The chart's analyses: its ChartInstance holds them. */
	public ChartInstance getAnalyses() { return chart; }

	public ChartViewModel getViewModel() { return viewModel; }

	public PriceGraph getPriceGraph() { return priceGraph; }

	/** True while the settings that a template carries are those of a new chart. */
	public boolean usesDefaultSettings() {
		// Nine settings are compared in order through List.equals, so each value's equals decides
		// and a null on both sides counts as equal; studies, drawings and any other settings are
		// not compared.
		ChartSettings d = Globals.getDefaultChartSettings(), s = viewModel.getSettings();
		return Arrays.asList(d.getChartTheme(), d.getBarTheme(), d.getBarSize(), d.getBarType(), d.isExtendedData(), d.getYScaleType(), d.isGroupStudies(), d.getBarScheme(), d.getLabels())
			.equals(Arrays.asList(s.getChartTheme(), s.getBarTheme(), s.getBarSize(), s.getBarType(), s.isExtendedData(), s.getYScaleType(), s.isGroupStudies(), s.getBarScheme(), s.getLabels()));
	}

	public List<GraphContext> getGraphs() { return List.of(priceGraph); }

	public TimeAxis getTimeAxis() { return timeAxis; }

	public ChartDataManager getDataManager() { return dataManager; }

	/**
	 * Same manager as getDataManager: the panel holds only one.
	 */
	public ChartDataManager getBaseDataManager() { return dataManager; }

	public ChartModel.DataSource getDataSource() { return dataManager; }

	public EditHistory getEditHistory() { return editHistory; }

	public LinkGroup getLinkGroup() { return chart.getLinkGroup(); }

	/** The overlay panes of the chart's studies. */
	public List<Overlay> getOverlays() {
		// Built fresh on each call, skipping studies without an overlay, so changing the list
		// leaves the studies as they are.
		List<Overlay> list = new ArrayList<>();
		for (StudyInstance s : viewModel.getSettings().getStudies())
			if (s.getOverlay() != null) list.add(s.getOverlay());
		return list;
	}

	// ---- studies: each is a component in the price graph's context layer
	public void addStudy(StudyInstance study) {
		// The study goes into the settings' list and into the context layer, and revalidate relays
		// out so its legend and overlay get space.
		viewModel.getSettings().getStudies().add(study);
		priceGraph.contextLayer.add(new ChartComponent(this, study));
		revalidate();
	}

	public void removeStudy(StudyInstance study) {
		viewModel.getSettings().getStudies().remove(study);
		for (ChartContext cc : priceGraph.contextLayer.getAll())
			if (cc instanceof ChartComponent c && c.getStudy() == study) priceGraph.contextLayer.remove(cc);
		revalidate();
	}

	/** The chart's look, as the study renderers read it. */
	public ChartViewModel getTheme() { return viewModel; }

	/** Lays out and paints a study component again after its settings changed. */
	public ChartPanel getUpdater() { return this; }

	// The graph is laid out again too: the study's legend line and overlay pane may have changed
	public void refresh(GraphItem item) {
		priceGraph.refresh(item);
		revalidate();
	}

	// Settings edits made between beginUpdate and endUpdate are painted once, at the end
	public void beginUpdate() { updates++; }

	public void applyChanges(ModelSnapshot snap) {
		// Only a changed snapshot invalidates the painted image; the repaint itself waits for
		// endUpdate.
		if (snap.isChanged()) priceGraph.invalidatePaint();
	}

	public void endUpdate() {
		// The count is clamped at zero, so an unmatched endUpdate still repaints and never leaves
		// it negative. Example: begin, begin, end, end repaints once, at the second end.
		if (--updates <= 0) {
			updates = 0;
			repaint();
		}
	}

	/** The strip of the time axis under the graphs. */
	public Rectangle2D getFooter() { return footer; }

	public boolean isLoading() { return dataManager.isLoading(); }

	public boolean isDestroyed() { return destroyed; }

	public long getLastBarTime() {
		ChartBar bar = timeAxis.getLastBar();
		// 0 when no bars are loaded.
		return bar == null ? 0 : bar.getStartTime();
	}

	@Override
	public Property getProperty(String name) {
		// Three panel-level properties are answered here; every other name goes to the view model.
		switch (name) {
			case "modified": return modified;
			case "canUndo": return editHistory.canUndoProperty();
			case "canRedo": return editHistory.canRedoProperty();
		}
		return viewModel.getProperty(name);
	}

	// ---- selection
	public List<GraphItem> getSelection() { return selection; }

	public List<GraphItem> getSelectedItems() { return selection; }

	public List<ItemRenderer> getSelectedRenderers() {
		List<ItemRenderer> list = new ArrayList<>();
		for (GraphItem item : selection)
			if (item instanceof ItemRenderer r) list.add(r);
		return list;
	}

	public void select(GraphItem item) {
		// Null and already-selected items are ignored, so the list never holds duplicates.
		if (item == null || selection.contains(item)) return;
		selection.add(item);
		item.setSelected(true);
		repaint();
	}

	public void clearSelection() {
		for (GraphItem item : selection)
			item.setSelected(false);
		selection.clear();
		repaint();
	}

	public void moveSelection(Point delta) {
		// Moves all selected items and records one undo step at once, whereas a mouse drag uses
		// moveBy and records only on release.
		moveBy(delta.x, delta.y);
		drawingsChanged();
	}

	private void moveBy(double dx, double dy) {
		for (GraphItem item : selection) {
			// Each item is moved so that the top-left corner of its bounds shifts by dx, dy.
			Rectangle2D b = item.getBounds();
			item.moveTo(new Point2D.Double(b.getX() + dx, b.getY() + dy));
		}
		repaint();
	}

	public void setGraphListener(GraphListener listener) { graphListener = listener; }

	// ---- drawings: the price graph's items that are components, each owned by the panel of its kind
	public List<ComponentRenderer> getDrawings() {
		List<ComponentRenderer> list = new ArrayList<>();
		for (Object item : priceGraph.getItems())
			if (item instanceof ComponentRenderer r && r != placing) list.add(r);
		return list;
	}

	public void addDrawing(ComponentRenderer r) {
		// The owner is the view-model panel whose id matches the panel of the drawing's group;
		// with no match the owner stays unset, and with several matches the last one wins.
		String panel = r.getData().getInfo().getGroup().getPanel().getId();
		for (GraphPanel gp : viewModel.getPanels())
			if (gp.getId().equals(panel)) r.setOwner(gp);
		priceGraph.addItems(r);
	}

	public JSONArray getDrawingsJSON() {
		JSONArray a = new JSONArray();
		for (ComponentRenderer r : getDrawings()) a.put(r.toJSON());
		return a;
	}

	/** Replaces the drawings with the stored ones. */
	public void setDrawingsJSON(String json) {
		// Clearing the selection first keeps no removed drawing selected; entries that
		// ComponentRenderer.create returns as null are skipped.
		clearSelection();
		for (ComponentRenderer r : getDrawings()) priceGraph.removeItems(r);
		JSONArray a = new JSONArray(json);
		for (int i = 0; i < a.length(); i++) {
			ComponentRenderer r = ComponentRenderer.create(priceGraph, a.getJSONObject(i));
			if (r != null) addDrawing(r);
		}
		repaint();
	}

	/** Shows a stored set of drawings as unmodified, with nothing to undo. */
	public void loadDrawings(String json) {
		setDrawingsJSON(json);
		// The history is reset after the load, so the loaded state is the first one and there is
		// nothing to undo.
		editHistory.reset();
		setModified(false);
	}

	/** Saved or opened: the title shows the analysis's name. */
	public void setModified(boolean b) {
		modified.set(b);
		priceGraph.updateTitle();
		revalidate();
	}

	/** A change of the drawings: one undo step, and the analysis is modified. */
	public void drawingsChanged() {
		// record snapshots the drawings as they are after the change, so it belongs once at the
		// end of each finished edit.
		editHistory.record();
		modified.set(true);
		repaint();
	}

	public void revertToDefaultTool() {
		// A half-placed drawing is taken off the graph before the tool and mode are reset.
		if (placing != null) priceGraph.removeItems(placing);
		placing = null;
		chart.getChartActions().setSelectedTool(null);
		chart.getChartActions().setSelectedMode(PlatformConfig.getPreferences().getDefaultMode());
	}

	// ---- navigation
	public void scroll(double dx, double dy) {
		// Only the horizontal delta is used.
		timeAxis.scroll(dx);
		viewChanged();
	}

	public void shiftToPresent() {
		timeAxis.shiftToPresent();
		viewChanged();
	}

	public void gotoIndex(int index) {
		timeAxis.gotoIndex(index);
		viewChanged();
	}

	public int getVisibleBars() { return timeAxis.getVisibleBars(); }

	public void resetSpace() {
		// Puts back the 6 px spacing and the 40 px gap, and moves the view to the newest bar.
		timeAxis.setGap(DEFAULT_GAP);
		viewModel.setSpacing(DEFAULT_SPACING);
		timeAxis.shiftToPresent();
		viewChanged();
	}

	/** Sets the bar spacing and, with gap, keeps offset pixels free right of the last bar. */
	public Future<?> rescale(boolean gap, double spacing, double offset) {
		viewModel.setSpacing(spacing);
		// Without a gap the last bar sits at the right edge; the future returned below is already
		// complete, since all the work is done before returning.
		timeAxis.setGap(gap ? offset : 0);
		timeAxis.shiftToPresent();
		viewChanged();
		return CompletableFuture.completedFuture(null);
	}

	/** Spaces the bars so the bars of the last span of time fill the view. */
	public void setTimeSpan(TimeSpan span) {
		// Counts bars back from the newest whose start lies within span of the last bar's end.
		// Example: a 700 px plot with 33 such bars gives (700 - 40) / 33 = 20 px spacing; with
		// none, n is taken as 1, and spacing never drops below 1 px.
		List<ChartBar> bars = timeAxis.getBars();
		if (bars.isEmpty()) return;
		long from = bars.getLast().getEndTime() - span.getMillis();
		int n = 0;
		for (int i = bars.size() - 1; i >= 0 && bars.get(i).getStartTime() >= from; i--) n++;
		viewModel.setSpacing(Math.max(1, (plot.getWidth() - DEFAULT_GAP) / Math.max(n, 1)));
		timeAxis.setGap(DEFAULT_GAP);
		shiftToPresent();
	}

	public BooleanProperty zoomProperty() { return zoom; }

	/** Goes back to the spacing and position before the first zoom. */
	public void restoreZoom() {
		// Does nothing unless a zoom is active; a restored view that ends up at the end is snapped
		// to the present again.
		if (!zoom.get()) return;
		zoom.set(false);
		viewModel.setSpacing(savedSpacing);
		timeAxis.setFirst(savedFirst);
		if (timeAxis.isAtEnd()) timeAxis.shiftToPresent();
		viewChanged();
	}

	private void zoomAt(double x, double factor) {
		// Spacing and the first position are saved only on the first zoom, so repeated zooms all
		// go back to the view from before zooming.
		if (!zoom.get()) {
			savedSpacing = viewModel.getSpacing();
			savedFirst = timeAxis.getFirst();
			zoom.set(true);
		}
		double old = viewModel.getSpacing();
		// Spacing is clamped to 1..60 px: 50 px times 1.15 gives 57.5, and a second step gives
		// 66.1, clamped to 60; timeAxis.zoom then gets the pointer x and the previous spacing.
		viewModel.setSpacing(Math.max(1, Math.min(60, old * factor)));
		timeAxis.zoom(x, old);
		viewChanged();
	}

	// ---- drawing
	public void redraw(boolean layout, boolean reload) {
		// reload drops the cached paths as well as the painted image.
		if (reload) priceGraph.invalidatePaths();
		priceGraph.invalidatePaint();
		repaint();
	}

	public void refresh(boolean layout, boolean reload) { redraw(layout, reload); }

	public void updateChart(boolean animate, boolean force) { redraw(animate, force); }

	public void clearDrawCache() { priceGraph.invalidatePaths(); }

	public void refreshOverlay() { repaint(); }

	public void revalidate() {
		priceGraph.doLayout();
		repaint();
	}

	/** The bars in view changed: new paths, a refit when auto scaled, a new percent-change base. */
	void viewChanged() {
		// After destroy nothing is recomputed or painted.
		if (destroyed) return;
		priceGraph.invalidatePaths();
		if (viewModel.isAutoScale()) priceGraph.updateScale();
		priceGraph.doLayout();
		// the crosshair's time follows the bars under the pointer
		if (mouse != null && plot.contains(mouse)) viewModel.setCrosshair(new Crosshair(timeAxis.getTime(mouse.getX()), this));
		repaint();
	}

	public void repaint() {
		// While one paint is queued, further calls return at once, so any number of changes before
		// it runs yield a single paint.
		if (paintPending || destroyed) return;
		paintPending = true;
		Platform.runLater(() -> {
			// The flag is cleared before painting, so changes made during paint queue another one.
			paintPending = false;
			paint();
		});
	}

	private void layout() {
		double w = pane.getWidth(), h = pane.getHeight();
		canvas.setWidth(w);
		canvas.setHeight(h);
		double axis = viewModel.isShowPriceAxis() ? AXIS_WIDTH : 0;
		// Sizes are clamped at zero. Example: an 800 x 500 pane with the price axis gives a 736 x
		// 478 plot and a footer from y 478 to 500.
		plot = new Rectangle2D.Double(0, 0, Math.max(0, w - axis), Math.max(0, h - FOOTER_HEIGHT));
		footer = new Rectangle2D.Double(0, plot.getMaxY(), w, FOOTER_HEIGHT);
		timeAxis.setBounds(plot);
		priceGraph.setBounds(plot);
		priceGraph.doLayout();
		viewChanged();
	}

	private void paint() {
		// Layers are painted back to front: background, grid, the graph clipped to the plot, then
		// axis lines, labels, tags, markers and the crosshair on top.
		if (destroyed) return;
		double w = canvas.getWidth(), h = canvas.getHeight();
		ChartTheme theme = viewModel.getChartTheme();
		Color fg = theme.isDark() ? new Color(200, 200, 200) : new Color(60, 60, 60);
		Color grid = theme.isDark() ? new Color(255, 255, 255, 24) : new Color(0, 0, 0, 20);
		g2.setClip(null);
		g2.setStroke(new BasicStroke(1));
		g2.setColor(theme.isDark() ? new Color(24, 26, 30) : Color.WHITE);
		g2.fill(new Rectangle2D.Double(0, 0, w, h));
		g2.setFont(AXIS_FONT);

		// grid and axis labels: prices at a round step, times every ~100 px
		PriceScale ps = priceGraph.getPriceScale();
		double step = 0;
		if (ps.isReady() && viewModel.getInstrument() != null) {
			double min = ps.getMin(), max = ps.getMax();
			// Aims at one grid line about every 40 px: the price range per 40 px, rounded up by
			// niceStep. Example: prices 100 to 120 on a 400 px plot give 20 * 40 / 400 = 2, a step
			// of 2, and lines at 100, 102 and so on up to 120.
			step = niceStep((max - min) * 40 / Math.max(1, plot.getHeight()));
		}
		List<Double> prices = new ArrayList<>();
		// Prices start at the first multiple of step at or above the minimum; a step of 0, when
		// the scale isn't ready or there is no instrument, gives no lines or labels.
		if (step > 0)
			for (double p = Math.ceil(ps.getMin() / step) * step; p <= ps.getMax(); p += step) prices.add(p);
		Map<Double, String> times = timeLabels();
		if (viewModel.getSettings().isShowGrid()) {
			g2.setColor(grid);
			for (double p : prices) g2.draw(new Line2D.Double(0, ps.toY(p), plot.getMaxX(), ps.toY(p)));
			for (double x : times.keySet()) g2.draw(new Line2D.Double(x, 0, x, plot.getMaxY()));
		}

		// Only the graph is clipped to the plot, so the axis labels painted after it can use the
		// strips outside.
		g2.setClip(plot);
		priceGraph.paint(g2);
		g2.setClip(null);

		g2.setStroke(new BasicStroke(1));
		g2.setFont(AXIS_FONT);
		g2.setColor(fg);
		g2.draw(new Line2D.Double(0, plot.getMaxY(), w, plot.getMaxY()));
		for (Map.Entry<Double, String> e : times.entrySet()) {
			g2.draw(new Line2D.Double(e.getKey(), plot.getMaxY(), e.getKey(), plot.getMaxY() + 4));
			g2.drawString(e.getValue(), (float)(e.getKey() + 3), (float)(plot.getMaxY() + 15));
		}
		if (viewModel.isShowPriceAxis()) {
			g2.draw(new Line2D.Double(plot.getMaxX(), 0, plot.getMaxX(), plot.getMaxY()));
			for (double p : prices) {
				double y = ps.toY(p);
				// Labels too close to the top or the bottom edge are skipped so they are not cut
				// off.
				if (y < 6 || y > plot.getMaxY() - 4) continue;
				g2.draw(new Line2D.Double(plot.getMaxX(), y, plot.getMaxX() + 4, y));
				g2.drawString(ps.format(p), (float)(plot.getMaxX() + 7), (float)(y + 4));
			}
			ChartBar last = timeAxis.getLastBar();
			// The last bar's close gets a tag on the axis in the theme's line color.
			if (last != null && ps.isReady())
				axisTag(ps.toY(last.getClose()), ps.format(last.getClose()), theme.LINE, Color.WHITE);
		}
		// Each marker value holds a Long time at index 0 and a tag color at index 1; timeTag
		// paints a null color as gray.
		for (Object[] m : timeAxis.getMarkers().values())
			timeTag(timeAxis.xFor((Long)m[0]), formatTime((Long)m[0], true), (Color)m[1]);
		paintCrosshair(ps, fg);
	}

	private void paintCrosshair(PriceScale ps, Color fg) {
		// Nothing is drawn unless the pointer is inside the plot; the crosshair lines follow the
		// preference, while the cursor-data block depends only on its own setting.
		if (mouse == null || !plot.contains(mouse)) return;
		if (PlatformConfig.getPreferences().crossHairProperty().get()) {
			g2.setColor(fg);
			g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {3, 3}, 0));
			g2.draw(new Line2D.Double(0, mouse.getY(), plot.getMaxX(), mouse.getY()));
			g2.draw(new Line2D.Double(mouse.getX(), 0, mouse.getX(), plot.getMaxY()));
			g2.setStroke(new BasicStroke(1));
			if (viewModel.isShowPriceAxis() && ps.isReady())
				axisTag(mouse.getY(), ps.format(ps.roundToTick(ps.toPrice(mouse.getY()))), fg, viewModel.getChartTheme().isDark() ? Color.BLACK : Color.WHITE);
		}
		if (!viewModel.isCursorData()) return;
		// cursor data: the values of the bar under the pointer
		Map<String, Object> values = new LinkedHashMap<>();
		// Stops here when the pointer's index has no bar.
		int index = timeAxis.indexForX(mouse.getX());
		if (timeAxis.getBar(index) == null) return;
		priceGraph.fillValues(values, index);
		// Lines start 40 px down and step 14 px.
		double y = 40;
		g2.setColor(fg);
		g2.drawString(formatTime(timeAxis.getBar(index).getStartTime(), true), 8f, (float)y);
		for (Map.Entry<String, Object> e : values.entrySet())
			g2.drawString(e.getKey() + ": " + e.getValue(), 8f, (float)(y += 14));
	}

	private void axisTag(double y, String text, Color bg, Color fg) {
		g2.setColor(bg);
		// A 16 px box centered on y across the axis strip, with its text at the same offsets as
		// the price labels.
		g2.fill(new Rectangle2D.Double(plot.getMaxX() + 1, y - 8, AXIS_WIDTH - 1, 16));
		g2.setColor(fg);
		g2.drawString(text, (float)(plot.getMaxX() + 7), (float)(y + 4));
	}

	private void timeTag(double x, String text, Color bg) {
		// The box is centered on x and is the text's width plus 4 px on each side.
		double tw = g2.getFontMetrics().stringWidth(text) + 8;
		g2.setColor(bg == null ? Color.GRAY : bg);
		g2.fill(new Rectangle2D.Double(x - tw / 2, plot.getMaxY() + 2, tw, FOOTER_HEIGHT - 4));
		g2.setColor(Color.WHITE);
		g2.drawString(text, (float)(x - tw / 2 + 4), (float)(plot.getMaxY() + 15));
	}

	// Labels at the first bar of each group of bars about 100 px wide
	private Map<Double, String> timeLabels() {
		Map<Double, String> map = new LinkedHashMap<>();
		// Example: 7 px spacing gives ceil(100 / 7) = 15, a label on every 15th bar.
		int every = Math.max(1, (int)Math.ceil(100 / timeAxis.getBarSpacing()));
		int from = Math.max(0, timeAxis.getFirstIndex()), to = timeAxis.getLastIndex();
		// Starting at from - from % every puts labels on multiples of every, so they stay on the
		// same bars while scrolling; the i >= from check skips the aligned start when it falls
		// before the first visible bar.
		for (int i = from - from % every; i <= to; i += every) {
			ChartBar bar = timeAxis.getBar(i);
			if (bar != null && i >= from) map.put(timeAxis.xFor(bar.getStartTime()), formatTime(bar.getStartTime(), false));
		}
		return map;
	}

	public String formatTime(long time, boolean full) {
		// A null bar size counts as intraday: intraday labels show the time, others the day and,
		// in the full form, the year; the full form is used for markers and cursor data.
		boolean intraday = viewModel.getBarSize() == null || viewModel.getBarSize().isIntraday();
		SimpleDateFormat f = new SimpleDateFormat(intraday ? (full ? "MMM d HH:mm" : "d HH:mm") : (full ? "MMM d yyyy" : "MMM d"));
		f.setTimeZone(viewModel.getTimeZone());
		return f.format(new Date(time));
	}

	private static double niceStep(double raw) {
		// Rounds up to 1, 2, 5 or 10 times a power of ten, and returns 0 for zero, negative, NaN
		// or infinite input, which turns the grid off. Example: 0.037 gives mag 0.01 and r 3.7, so
		// the step is 0.05.
		if (raw <= 0 || Double.isNaN(raw) || Double.isInfinite(raw)) return 0;
		double mag = Math.pow(10, Math.floor(Math.log10(raw))), r = raw / mag;
		return (r <= 1 ? 1 : r <= 2 ? 2 : r <= 5 ? 5 : 10) * mag;
	}

	// ---- mouse
	private boolean onPriceAxis(double x, double y) {
		// True right of the plot and above the footer, and only while the axis is shown.
		return viewModel.isShowPriceAxis() && x > plot.getMaxX() && y < plot.getMaxY();
	}

	private void onScroll(ScrollEvent e) {
		if (e.getDeltaY() == 0) return;
		// Over the price axis, wheel up calls zoom(-1) and wheel down zoom(1) when the graph
		// allows scaling; elsewhere each notch scales spacing by 1.15 around the pointer x, held
		// to the plot's right edge.
		if (onPriceAxis(e.getX(), e.getY())) {
			if (priceGraph.canScale()) priceGraph.zoom(e.getDeltaY() > 0 ? -1 : 1);
		}
		else zoomAt(Math.min(e.getX(), plot.getMaxX()), e.getDeltaY() > 0 ? 1.15 : 1 / 1.15);
		e.consume();
	}

	private void onPressed(MouseEvent e) {
		pane.requestFocus();
		tooltip.hide();
		if (contextMenu != null) contextMenu.hide();
		pressX = lastX = e.getX();
		pressY = e.getY();
		// A price drag needs the primary button on the axis and a graph that allows dragging.
		draggingPrice = e.getButton() == MouseButton.PRIMARY && onPriceAxis(e.getX(), e.getY()) && priceGraph.canDrag();
		PriceScale ps = priceGraph.getPriceScale();
		// The scale's top and bottom are taken on every press but are used only by a price drag.
		pressTop = ps.getTop();
		pressBottom = ps.getBottom();
		scrolling = false;
		movingSelection = e.getButton() == MouseButton.PRIMARY && placing == null && priceGraph.getItemAt(point(e)) instanceof ComponentRenderer r && r.isSelected();
		// a press on a point's square of a selected, resizable drawing drags that point alone
		resizing = null;
		// If several selected drawings have a point under the press, the last one in the selection
		// wins.
		for (GraphItem item : selection)
			if (e.getButton() == MouseButton.PRIMARY && placing == null && item instanceof ComponentRenderer r && r.isResizable() && r.pointAt(point(e)) >= 0) {
				resizing = r;
				resizePoint = r.pointAt(point(e));
			}
		// The press reaches the graph only inside the plot, with y shifted by the graph's top
		// offset.
		if (plot.contains(e.getX(), e.getY())) priceGraph.onMousePressed(e, point(e));
	}

	private void onDragged(MouseEvent e) {
		// Only primary drags act, checked in priority order: price-axis drag, tool placing, point
		// resize, selection move, then time scroll.
		if (e.getButton() != MouseButton.PRIMARY) return;
		if (draggingPrice) {
			// Dragging down widens the range around its middle, dragging up narrows it
			double mid = (pressTop + pressBottom) / 2, half = (pressTop - pressBottom) / 2 * Math.exp((e.getY() - pressY) / 150);
			if (priceGraph.dragPriceRange(mid - half, mid + half)) redraw(true, true);
			return;
		}
		// with a tool chosen, a drag places the first point at the press and the next at the release
		if (dragPlacing || (placing == null && ComponentRegistry.getComponent(chart.getChartActions().getSelectedTool()) != null)) {
			// The first point goes at the press point in graph coordinates, the same shift
			// point(e) applies.
			if (!dragPlacing) placeToolPoint(new Point2D.Double(pressX, pressY - priceGraph.getTopOffset()));
			// Setting scrolling keeps the click that follows the release from placing another
			// point.
			dragPlacing = scrolling = true;
			if (placing != null) placing.getPoints().set(placing.getPoints().size() - 1, placing.toPoint(point(e)));
			repaint();
			return;
		}
		if (resizing != null) {
			resizing.movePoint(resizePoint, point(e));
			scrolling = true;
			repaint();
			return;
		}
		if (movingSelection) {
			moveBy(e.getX() - lastX, e.getY() - pressY);
			lastX = e.getX();
			pressY = e.getY();
			scrolling = true;
			return;
		}
		if (PlatformConfig.getPreferences().lockScrollProperty().get()) return;
		// A 3 px dead zone before a scroll begins, so a slightly moved click still counts as a
		// click.
		if (!scrolling && Math.abs(e.getX() - pressX) < 3) return;
		scrolling = true;
		// Scrolls by the pointer's movement since the last event; the crosshair is cleared while
		// scrolling.
		timeAxis.scroll(lastX - e.getX());
		lastX = e.getX();
		mouse = null;
		viewModel.setCrosshair(null);
		viewChanged();
	}

	private void onReleased(MouseEvent e) {
		if (plot.contains(e.getX(), e.getY())) priceGraph.onMouseReleased(e, point(e));
		draggingPrice = false;
		// An undo step is recorded only when a move or resize actually dragged.
		if ((movingSelection || resizing != null) && scrolling) drawingsChanged();
		// A drag-placed drawing gets its last point at the release, and placeToolPoint completes
		// it if that fills its point count.
		if (dragPlacing && placing != null) placeToolPoint(point(e));
		dragPlacing = false;
		movingSelection = false;
		resizing = null;
	}

	private void onClicked(MouseEvent e) {
		// scrolling drops the click that ends a drag.
		if (e.getButton() != MouseButton.PRIMARY || scrolling) return;
		if (onPriceAxis(e.getX(), e.getY())) {
			// a double click ends the manual range of a price-axis drag
			if (e.getClickCount() == 2) {
				priceGraph.endDrag();
				redraw(true, true);
			}
			return;
		}
		if (!plot.contains(e.getX(), e.getY())) return;
		Point2D pt = point(e);
		if (priceGraph.handleLabelClick(pt)) return;
		if (placeToolPoint(pt)) return;
		priceGraph.onMouseClicked(e, pt);
		GraphItem item = priceGraph.getItemAt(pt);
		if (item instanceof ComponentRenderer r && e.getClickCount() == 2) {
			ComponentSettingsDialog.show(r);
			return;
		}
		// shift-click adds a drawing to the selection (or takes it out)
		if (e.isShiftDown() && item instanceof ComponentRenderer) {
			if (item.isSelected()) { selection.remove(item); item.setSelected(false); repaint(); }
			else select(item);
			return;
		}
		clearSelection();
		// Bars are selected by the graph itself; any other item clears the bar selection and joins
		// the panel's selection.
		if (item instanceof BarItem) priceGraph.selectBarItemAt(pt);
		else {
			priceGraph.clearBarSelection();
			if (item != null) select(item);
		}
		// The listener hears only of plain clicks on an item, after the selection has changed;
		// shift-clicks and double-clicks on drawings return before this.
		if (item != null && graphListener != null) graphListener.itemSelected(this, item, pt);
	}

	/** With a tool chosen, a click places the next point of its drawing; the last point completes it. */
	private boolean placeToolPoint(Point2D pt) {
		String tool = chart.getChartActions().getSelectedTool();
		// Returns false, so the click goes on to the graph, when no tool is chosen, the tool has
		// no registered component, or there are no bars.
		if (tool == null || ComponentRegistry.getComponent(tool) == null || !timeAxis.hasBars()) return false;
		if (placing == null) {
			// For a two-point tool the first click adds its point and then a second one that
			// follows the pointer; the next click fixes that one and completes the drawing.
			placing = ComponentRegistry.getComponent(tool).create(priceGraph, null);
			double[] p = placing.toPoint(pt);
			// toPoint yields a time and a price, and the time is stored as a long.
			placing.addPoint((long) p[0], p[1]);
			priceGraph.addItems(placing);
		}
		else placing.getPoints().set(placing.getPoints().size() - 1, placing.toPoint(pt));
		if (placing.getPoints().size() >= placing.getPointCount()) {
			// The finished drawing is rebuilt from its JSON and added as a normal drawing, which
			// gives it an owner panel, and the temporary one is dropped; the tool is cleared, the
			// new drawing selected, and one undo step recorded.
			ComponentRenderer done = placing;
			placing = null;
			priceGraph.removeItems(done);
			ComponentRenderer r = ComponentRenderer.create(priceGraph, done.toJSON());
			addDrawing(r);
			chart.getChartActions().setSelectedTool(null);
			clearSelection();
			select(r);
			drawingsChanged();
		}
		else {
			double[] p = placing.toPoint(pt);
			placing.addPoint((long) p[0], p[1]);
		}
		repaint();
		return true;
	}

	private void onMoved(MouseEvent e) {
		// mouse keeps the pane point, while pt is shifted into graph coordinates.
		mouse = new Point2D.Double(e.getX(), e.getY());
		Point2D pt = point(e);
		// the last point of a drawing being placed follows the pointer
		if (placing != null) {
			double[] p = placing.toPoint(pt);
			placing.getPoints().set(placing.getPoints().size() - 1, p);
		}
		if (plot.contains(mouse)) {
			viewModel.setCrosshair(new Crosshair(timeAxis.getTime(e.getX()), this));
			viewModel.setCrosshairPoint(pt);
			priceGraph.onMouseMoved(e, pt);
			String tip = priceGraph.getTooltip(pt);
			if (tip == null) tooltip.hide();
			else if (!tooltip.isShowing() || !tip.equals(tooltip.getText())) {
				tooltip.setText(tip);
				tooltip.show(pane, e.getScreenX() + 12, e.getScreenY() + 12);
			}
		}
		else {
			viewModel.setCrosshair(null);
			tooltip.hide();
		}
		// Repaints on every move so the crosshair follows the pointer.
		repaint();
	}

	private void onExited(MouseEvent e) {
		mouse = null;
		tooltip.hide();
		viewModel.setCrosshair(null);
		priceGraph.onMouseExited(e);
		repaint();
	}

	/** The items' menu entries first, then the chart's actions. */
	private void showContextMenu(double x, double y, double screenX, double screenY) {
		// Only one menu is kept at a time.
		if (contextMenu != null) contextMenu.hide();
		contextMenu = new ContextMenu();
		Point2D pt = new Point2D.Double(x, y);
		// a right click on a drawing selects it, so the menu's edit actions act on it
		if (plot.contains(x, y) && priceGraph.getItemAt(pt) instanceof ComponentRenderer r && !r.isSelected()) {
			clearSelection();
			select(r);
		}
		// Item entries come only from inside the plot; the container's entries are always added.
		if (plot.contains(x, y)) priceGraph.populateContextMenu(contextMenu, pt);
		chart.getContainer().populateContextMenu(contextMenu);
		contextMenu.show(pane, screenX, screenY);
	}

	private Point2D point(MouseEvent e) {
		// Converts pane coordinates to graph coordinates: y minus the graph's top offset, x
		// unchanged.
		return new Point2D.Double(e.getX(), e.getY() - priceGraph.getTopOffset());
	}

	public void destroy() {
		// A second call returns at once; setting destroyed first makes queued paints and later
		// view changes return early.
		if (destroyed) return;
		destroyed = true;
		dataManager.destroy();
		priceGraph.destroy();
		viewModel.removeSettingsListener();
	}
}
