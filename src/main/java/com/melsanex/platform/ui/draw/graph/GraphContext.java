/*
 * Base of a chart graph that keeps three draw lists (study contexts, plain items, widgets), paints
 * them in that order, and sends mouse events to the topmost item under the pointer. Layout marks
 * every item dirty through invalidatePaint, and paint lays out each dirty, visible item just
 * before drawing it, so scale changes cost nothing until the next paint. The price scale maps
 * prices to local y, the time axis maps times to x, and getPoint combines both. Presses are
 * remembered so the release reaches the same item.
 */
package com.melsanex.platform.ui.draw.graph;

import bars.ChartBar;
import canvas.GraphCanvas;
import chartui.ChartInteractive;
import contexts.ChartContext;
import events.DataEvent;
import fonts.FontSettings;
import items.GraphItem;
import items.LabelItem;

import com.melsanex.common.Util;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.common.Resources;
import com.melsanex.platform.databean.Alert;
import com.melsanex.platform.databean.AlertHistory;
import com.melsanex.platform.databean.Analysis;
import com.melsanex.platform.databean.Ticker;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.input.MouseEvent;

/**
 * Base of the graphs of a chart: the item layers, the paint loop and the mouse routing to items.
 * Coordinates are local to the graph: (0,0) is its top left corner, getTopOffset() is its place in
 * the canvas. The constructor calls no overridable method, and item lists are handed out as copies.
 */
public abstract class GraphContext {
  protected ChartViewModel viewModel;
  protected TimeAxis timeScale;
  protected PriceScale priceScale;
  protected LabelItem instrumentLabel;
  protected Legend legend;
  /**
   * setBounds assigns one new rectangle to both fields, so bounds and plotArea are the same object
   * unless a subclass replaces one.
   */
  protected Rectangle2D bounds = new Rectangle2D.Double();
  protected Rectangle2D plotArea = new Rectangle2D.Double();
  protected Layer<ChartContext> contextLayer = new Layer<>();
  protected Layer<GraphItem> widgetLayer = new Layer<>();
  protected Path2D bidPath, askPath, linePath, fillPath;
  protected double lineTop, lineBottom;
  protected LabelItem lastValueLabel;

  private final GraphCanvas canvas;
  /**
   * Copy-on-write, so the paint loop and removeItemsOfType walk a snapshot while items are added
   * or removed during the walk.
   */
  private final List<GraphItem> items = new CopyOnWriteArrayList<>();
  private double topOffset;
  private boolean destroyed;
  /**
   * The interactive item that took the last press; it gets the matching release even if the
   * pointer has left it.
   */
  private ChartInteractive pressed;

  /**
   * The price scale, legend and both labels are built here, so they exist before any layout or
   * paint. The labels start with empty text, so paintOverlay skips the instrument label until text
   * is set.
   */
  public GraphContext(GraphCanvas canvas, ChartViewModel vm, TimeAxis axis) {
    this.canvas = canvas;
    this.viewModel = vm;
    this.timeScale = axis;
    priceScale = new PriceScale(this);
    legend = new Legend(this);
    instrumentLabel = new LabelItem(this, "", -1, FontSettings.getLabelStyle());
    lastValueLabel = new LabelItem(this, "", -1, FontSettings.getLabelStyle());
  }

  // ---- paint loop (ChartPanel calls paint with g translated to the graph's top left)
  public void paint(FXGraphics2D g) {
    paintWatermark(g);
    paintBars(g);
    // each item starts from the same font and colour, whatever the one before it set
    java.awt.Font font = g.getFont();
    java.awt.Color color = g.getColor();
    // The list order is contexts, items, widgets, so widgets end up on top. Hidden items are
    // skipped before the dirty check, so they are not laid out until they show again.
    for (GraphItem item : (List<GraphItem>) getDrawItems()) {
      if (!item.isVisible() || !item.isVisibleInAxis()) continue;
      if (item.isDirty()) refresh(item);
      g.setFont(font);
      g.setColor(color);
      item.paint(g);
    }
    paintOverlay(g);
    paintMark(g);
    paintWatermarkText(g);
  }

  protected void paintWatermark(FXGraphics2D g) {}

  protected void paintBars(FXGraphics2D g) {}

  // Title and legend are drawn over the items
  protected void paintOverlay(FXGraphics2D g) {
    if (isInstrumentLabelShown() && !Util.isEmpty(instrumentLabel.getText()))
      instrumentLabel.paint(g);
    if (legend.isVisible())
      legend.paint(g);
  }

  protected void paintMark(FXGraphics2D g) {}

  protected void paintWatermarkText(FXGraphics2D g) {}

  // ---- layout
  /** Sets the graph's rectangle in the canvas; items are laid out in local coordinates. */
  public void setBounds(Rectangle2D r) {
    // Only the y offset is dropped. For example, r = (0, 200, 800, 150) gives topOffset 200 and
    // bounds (0, 0, 800, 150).
    topOffset = r.getY();
    bounds = plotArea = new Rectangle2D.Double(r.getX(), 0, r.getWidth(), r.getHeight());
  }

  public Rectangle2D getBounds() { return bounds; }

  public Rectangle2D getGraphBounds() { return bounds; }

  public Rectangle2D getContentBounds() { return plotArea; }

  public double getTopOffset() { return topOffset; }

  public void doLayout() {
    // The pixel height goes to the scale first, so the title and labels laid out next already use
    // the new mapping.
    priceScale.setPixelHeight(plotArea.getHeight());
    updateTitle();
    layoutLabels();
    invalidatePaint();
  }

  public void layoutLabels() {}

  // Study contexts show their legend lines stacked from (x, y) down
  protected void layoutLegend(double x, double y) {
    // Each visible context sits 2 px below the one before it. For example, heights 14 and 14 from
    // y = 20 put them at 20 and 36.
    legend.setStartIndex(0);
    for (ChartContext cc : contextLayer.getAll()) {
      if (!cc.isVisible()) continue;
      cc.moveTo(point(x, y));
      y += cc.getHeight() + 2;
    }
  }

  protected void updateTitle() {}

  public boolean isInstrumentLabelShown() { return false; }

  /** Items must lay out again at the next paint (the scale or the bars changed). */
  public void invalidatePaint() {
    // This only marks the items; the work happens lazily in paint, or at once through refresh.
    for (GraphItem item : (List<GraphItem>) getDrawItems())
      item.setDirty(true);
  }

  public void onScaleChanged() {
    invalidatePaint();
    repaint();
  }

  public void repaint() { canvas.repaint(); }

  // Deferred, so a layout that asks for another one (PriceGraph.doLayout) gets it afterwards
  public void invalidate() {
    ChartPanel panel = viewModel.getChartPanel();
    if (panel != null) UIUtil.runLater(() -> panel.revalidate());
  }

  /** Lays the item out again at once, so its bounds are current for hit tests. */
  public void refresh(GraphItem item) {
    item.layout();
    item.setDirty(false);
  }

  // ---- items
  public void addItems(GraphItem... list) {
    // Null entries and items already present (by equals) are skipped, so adding twice never paints
    // an item twice.
    for (GraphItem item : list)
      if (item != null && !items.contains(item)) items.add(item);
  }

  public void addItemList(List list) {
    for (Object item : list)
      addItems((GraphItem) item);
  }

  public void removeItems(GraphItem item) {
    if (item == null) return;
    // Returning here when the item was not in the list means destroy runs at most once per
    // removal.
    if (!items.remove(item)) return;
    item.destroy();
    // a removed item leaves the selection too (markers are removed off the FX thread)
    if (item.isSelected()) UIUtil.runLater(() -> canvas.getSelection().remove(item));
  }

  /** Puts the item last (painted on top) or first in the paint order. */
  public void moveItem(GraphItem item, boolean front) {
    // After the removal, size() is the append index. For example, [a, b, c] with a moved to the
    // front gives [b, c, a]; moving it back puts it at index 0. An item not in the list is left
    // out.
    if (items.remove(item)) items.add(front ? items.size() : 0, item);
  }

  public void removeItemsOfType(Class type) {
    // Removing inside this loop throws no ConcurrentModificationException, because a copy-on-write
    // list is iterated over its snapshot.
    for (GraphItem item : items)
      if (type.isInstance(item)) removeItems(item);
  }

  public List getItems() { return new ArrayList<>(items); }

  public List getChildItems() { return getItems(); }

  /** Everything the paint loop draws: study contexts, items, widgets. */
  public List getDrawItems() {
    // A fresh list each call, in paint order; contexts are added as GraphItems.
    List<GraphItem> list = new ArrayList<>(contextLayer.getAll());
    list.addAll(items);
    list.addAll(widgetLayer.getAll());
    return list;
  }

  public boolean isHit(GraphItem item, Point2D pt) {
    return item != null && item.isVisible() && item.contains(pt);
  }

  public GraphItem getItemAt(Point2D pt) {
    // Walked back to front, so the item painted last (on top) wins the hit test.
    for (GraphItem item : (List<GraphItem>) getDrawItems().reversed())
      if (isHit(item, pt)) return item;
    return null;
  }

  // ---- mouse (points in graph coordinates)
  public void onMouseMoved(MouseEvent e, Point2D pt) {}

  public void onMouseExited(MouseEvent e) {}

  public void onMousePressed(MouseEvent e, Point2D pt) {
    // Anything under the point that is not ChartInteractive clears the pressed item, so a later
    // release goes nowhere.
    pressed = getItemAt(pt) instanceof ChartInteractive ci ? ci : null;
    if (pressed != null) pressed.onMousePressed(e, pt);
  }

  public void onMouseReleased(MouseEvent e, Point2D pt) {
    // Cleared after the call, so a second release without a press does nothing.
    if (pressed != null) pressed.onMouseReleased(e, pt);
    pressed = null;
  }

  public void onMouseClicked(MouseEvent e, Point2D pt) {
    // Unlike press and release, clicks, menus and tooltips go to whatever is under the point at
    // that moment.
    if (getItemAt(pt) instanceof ChartInteractive ci) ci.onMouseClicked(e, pt);
  }

  public void populateContextMenu(ContextMenu menu, Point2D pt) {
    if (getItemAt(pt) instanceof ChartInteractive ci) ci.populateContextMenu(menu, pt);
  }

  public String getTooltip(Point2D pt) {
    // Null when no interactive item is under the point.
    return getItemAt(pt) instanceof ChartInteractive ci ? ci.getTooltip(pt) : null;
  }

  // ---- scale and data hooks
  public boolean canScale() { return true; }

  public boolean canDrag() { return true; }

  public void resetScale() {}

  public boolean updateScale() { return false; }

  public void onSettingsChanged() {
    updateTitle();
    invalidatePaint();
  }

  public void onTickerChanged(Ticker ticker, String key, Object value) {}

  public void onBarUpdate(ChartBar bar, Ticker ticker) {
    repaint();
  }

  public void onDataLoaded(DataEvent event) {}

  public void onDataReloaded() {}

  public void fillValues(Map values, int index) {}

  protected boolean showsAlert(Alert alert) {
    // An alert shows only when its instrument matches the chart's and its replay flag matches this
    // graph's mode.
    return Util.isEqual(alert.getInstrument(), viewModel.getInstrument()) && alert.isReplay() == isReplay();
  }

  protected boolean showsHistory(AlertHistory alert) {
    return Util.isEqual(alert.getInstrument(), viewModel.getInstrument()) && alert.isReplay() == isReplay();
  }

  public boolean isReplay() { return false; }

  public boolean isPriceGraph() { return false; }

  public String getTitle() { return ""; }

  public void destroy() {
    // Set first, so isShowing is already false while items are torn down. Contexts and widgets are
    // destroyed too, but only the item list is emptied.
    destroyed = true;
    for (GraphItem item : (List<GraphItem>) getDrawItems())
      item.destroy();
    items.clear();
  }

  public boolean isDestroyed() { return destroyed; }

  public boolean isShowing() {
    Node node = canvas.getNode();
    // Destroyed, detached from a scene, or hidden all count as not showing.
    return !destroyed && node != null && node.getScene() != null && node.isVisible();
  }

  // ---- accessors and helpers
  public GraphCanvas getCanvas() { return canvas; }

  public ChartViewModel getViewModel() { return viewModel; }

  public PriceScale getPriceScale() { return priceScale; }

  public ChartModel.DataSource getDataContext() { return viewModel.getChartPanel().getDataSource(); }

  public TimeAxis getTimeAxis() { return timeScale; }

  public Analysis getAnalysisContext() {
    // Null when the canvas has no analyses.
    return canvas.getAnalyses() == null ? null : canvas.getAnalyses().getCurrent();
  }

  public String getLabel(String key, Object... params) { return Resources.getString(key, params); }

  public double yFor(double price) { return priceScale.toY(price); }

  /**
   * x comes from the time axis and y from the price scale, both local to the graph.
   */
  public Point2D getPoint(long time, double price) { return point(timeScale.xFor(time), yFor(price)); }

  /**
   * An equal-channel gray with the given alpha (0–255).
   */
  protected Color color(int gray, int alpha) { return new Color(gray, gray, gray, alpha); }

  protected Color gray(int gray) { return new Color(gray, gray, gray); }

  protected Color translucent(Color c, int alpha) { return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha); }

  protected Rectangle2D rect(double x, double y, double w, double h) { return new Rectangle2D.Double(x, y, w, h); }

  /**
   * The corners are rounded with 6 px arcs.
   */
  protected Shape roundRect(double x, double y, double w, double h) { return new RoundRectangle2D.Double(x, y, w, h, 6, 6); }

  protected Point2D point(double x, double y) { return new Point2D.Double(x, y); }

  protected Point2D center(Rectangle2D r) { return new Point2D.Double(r.getCenterX(), r.getCenterY()); }

  /** One layer of the graph (study contexts, widgets); getAll hands out a copy. */
  public static class Layer<T> {
    /**
     * Copy-on-write list; getAll copies it, so callers cannot change the layer through the result.
     */
    private final List<T> list = new CopyOnWriteArrayList<>();

    public List<T> getAll() { return new ArrayList<>(list); }

    public void add(T item) { list.add(item); }

    public void remove(T item) { list.remove(item); }
  }

  /** The legend row beside the title; entries start at getStartIndex() (overlays come first). */
  public static class Legend extends GraphItem {
    private int startIndex;

    /**
     * Hidden at start, so paintOverlay skips it until it is made visible.
     */
    Legend(GraphContext gc) { super(gc); setVisible(false); }

    public int getStartIndex() { return startIndex; }

    public void setStartIndex(int i) { startIndex = i; }
  }
}
