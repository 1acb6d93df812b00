/*
 * Draws a chart's main price pane and keeps it in step with market data, orders and executions.
 * Bars are painted either as per-bar items (barItems) or as line paths (linePath, bidPath,
 * askPath). These are rebuilt lazily at paint time whenever pathsDirty or needsRepaint is set;
 * data-load, bar-update, zoom and scroll handlers set those flags. Order and execution directory
 * listeners queue onOrdersUpdated and onExecutionsUpdated through Tasks.execute; each one diffs
 * the marker items on the canvas against the current records. Scaling goes through updateScale,
 * which picks auto-fit, fixed-tick or fixed-percent mode. A mouse drag saves the scale state on
 * its first dragPriceRange call and restores it in endDrag. Listeners registered in the
 * constructor are removed again in destroy.
 */
package com.melsanex.platform.ui.draw.graph;

import bars.BidAskBar;
import bars.ChartBar;
import canvas.GraphCanvas;
import canvas.Overlay;
import contexts.ChartContext;
import events.DataEvent;
import fonts.FontSettings;
import items.BarItem;
import items.BarShapeItem;
import items.GraphItem;
import items.LabelItem;
import items.PointItem;
import items.PriceItem;
import items.WidgetInfo;
import app.chartui.TextLabel;
import links.LinkGroup;
import markers.ChartWidget;
import execution.ui.ExecutionMarker;
import markers.OrderMarker;
import quotes.QuotePanel;
import sync.ScaleSync;
import com.melsanex.platform.sdk.common.FontInfo;

import com.melsanex.common.StdColors;
import com.melsanex.common.Tasks;
import com.melsanex.common.Util;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.common.Enums.BarType;
import com.melsanex.platform.common.Enums.ChartLink;
import com.melsanex.platform.common.Enums.DataOp;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.Location;
import com.melsanex.platform.common.Enums.RollMethod;
import com.melsanex.platform.common.Enums.Scaling;
import com.melsanex.platform.common.Enums.WatermarkDisplay;
import com.melsanex.platform.common.FontUtil;
import com.melsanex.platform.common.Formats;
import com.melsanex.platform.common.Prefs;
import com.melsanex.platform.common.Strokes;
import com.melsanex.platform.common.themes.Colors;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.Alert;
import com.melsanex.platform.databean.AlertHistory;
import com.melsanex.platform.databean.Analysis;
import com.melsanex.platform.databean.Execution;
import com.melsanex.platform.databean.Executions;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.databean.PositionSummary;
import com.melsanex.platform.databean.Positions;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.DataSeries;
import com.melsanex.platform.sdk.common.Enums.BarData;
import com.melsanex.platform.sdk.common.Enums.BarInput;
import com.melsanex.platform.sdk.common.Enums.BarSizeType;
import com.melsanex.platform.sdk.common.Enums.Position;
import com.melsanex.platform.sdk.common.IndicatorInfo;
import com.melsanex.platform.sdk.common.TextStyle;
import com.melsanex.platform.service.DataService;
import com.melsanex.platform.ui.draw.settings.ChartSettings;
import com.melsanex.platform.ui.draw.settings.DisplaySettings;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.scene.input.MouseEvent;

public class PriceGraph extends GraphContext {
  /**
   * Starts as the shared empty list, and createBarItems replaces it with an unmodifiable list, so
   * callers must treat it as read-only. Item 0 wraps bar firstIndex-1, not bar 0 of the series.
   */
  List barItems = Collections.EMPTY_LIST;
  /**
   * Cleared by createBarItems and createLinePaths. Set by onDataLoaded, onDataReloaded and
   * invalidatePaths.
   */
  private boolean pathsDirty = true; // Set to true when the bar items and line paths need to be rebuilt
  QuotePanel quotePanel = new QuotePanel(this);

  List indicatorGraphs = new ArrayList();

  /**
   * Stays true while scrollUntil keeps retrying, which makes autoScroll ignore new price ticks.
   * scrollUntil resets it when the retry chain ends.
   */
  boolean autoScalePending = false;  // Used  to short-circuit duplicate requests to auto-scale
  /**
   * True from the first dragPriceRange call until endDrag. While it is set, updateScale and
   * centerOnLastBar do nothing, canDrag refuses, and syncLinkedScale and applyLinkedScale are
   * allowed to run.
   */
  boolean dragging = false;

  //------------------------
  // Saved State
  boolean locked = false;
  /**
   * The saved* values are captured only on the first dragPriceRange call of a drag, and endDrag
   * reads them back. ordersUpdating and executionsUpdating are plain flags that make a nested call
   * to the matching update method return at once; they are not locks.
   */
  boolean savedAutoScale = Prefs.isAutoScaleDefault(), ordersUpdating = false, executionsUpdating = false;
  /**
   * endDrag restores savedMin and savedMax only when both are nonzero.
   */
  double savedMax, savedMin, savedTopMargin, savedBottomMargin;

  /**
   * ChartWidget instances in the order the settings list them; the same objects are also held by
   * widgetLayer. updateWidgets rebuilds both together.
   */
  List markers = new ArrayList();
  ChangeListener<Object> linkListener;
  TextLabel crossTradeLabel, loadingLabel;
  /**
   * OverlayGraph panes that doLayout replaces on every pass. layoutLabels adds their heights to
   * push the legend down.
   */
  List overlays = new ArrayList();
  /**
   * null means no mark is shown; paintMark also treats a price of 0 as no mark.
   */
  Double markPrice = null;
  boolean markIsBuy = false;

  /**
   * Directory listeners only queue work through Tasks.execute, so the marker diff does not run
   * inside the caller's notification.
   */
  Runnable orderListener = () -> requestOrderUpdate();
  Runnable executionListener = () -> requestExecutionUpdate();

  /**
   * These runnables do the actual reconciliation; the request methods hand them to Tasks.execute.
   */
  private Runnable orderRefresh = () -> onOrdersUpdated();
  private Runnable executionRefresh = () -> onExecutionsUpdated();

  // keep a fast lookup of execution markers
  private Map executionMarkers = Collections.synchronizedMap(new HashMap());

  /**
   * null while sessions are hidden. onSettingsChanged replaces it with a fresh SessionMarker every
   * time sessions are on.
   */
  SessionMarker sessionMarker;

  /**
   * Call order matters here: priceScale must exist before updateIndicators adds tracks to it.
   * tickerListener is a field initializer, so it is already set when this body runs, even though
   * it is declared further down. The last two calls only queue the first marker build; they do not
   * perform it.
   */
  public PriceGraph(GraphCanvas chart, ChartViewModel vm) {
    super(chart, vm, vm.getTimeScale());

    priceScale = new PriceGraphScale(this);

    quotePanel.setVisible(false);
    addItems(quotePanel);

    // instrument title label at the top left
    createInstrumentLabel();

    updateIndicators();

    // Uses the trade instrument's symbol, or an empty string when there is none. The listener
    // below rebuilds the label when the trade instrument changes.
    crossTradeLabel = new TextLabel(getLabel("LBL_CROSS_TRADE", vm.getTradeInstrument() == null ? "" : vm.getTradeInstrument().getSymbol()), FontSettings.getLabelStyle());
    loadingLabel = new TextLabel(getLabel("LBL_LOADING_DATA"), new TextStyle(FontUtil.font(20f), color(140, 120)));

    // The label is replaced rather than edited, so the new symbol is rendered with the current
    // label style.
    vm.tradeInstrumentProperty().addListener((o, ov, nv) -> {
      crossTradeLabel = new TextLabel(getLabel("LBL_CROSS_TRADE", vm.getTradeInstrument() == null ? "" : vm.getTradeInstrument().getSymbol()), FontSettings.getLabelStyle());
      repaint();
    });

    // A link change can move the instrument label to make room for the link icon (see doLayout),
    // so layout has to run before the repaint.
    linkListener = (obs, ov, nv) -> {
      doLayout();
      repaint();
    };
    LinkGroup linkGroup = vm.getChartPanel().getLinkGroup();
    if (linkGroup != null)
      linkGroup.linkProperty().addListener(linkListener);

    // Each of these registrations has a matching removal in destroy.
    OrderDirectory.addListener(orderListener);
    Executions.addListener(executionListener);
    vm.tickerProperty().addListener(tickerListener);

    refreshOrders();
    refreshExecutions();
  }

  @Override
  public GraphItem getItemAt(Point2D pt) {
    if (isHit(quotePanel, pt))
      return quotePanel;

    // Walked in reverse so the most recently added marker, which is the one drawn on top, wins
    // when markers overlap.
    for(GraphItem item : (List<GraphItem>) getItems().reversed()) {
      if (item instanceof OrderMarker && ((OrderMarker)item).contains(pt))
        return item;
    }
    GraphItem item = super.getItemAt(pt);
    if (item != null) return item;

    // Line chart types have no bar items to hit.
    if (!viewModel.getSettings().getBarType().isBar()) return null;
    // Only the bar item in the point's x column is tested, not every bar.
    BarItem barItem = getBarItemForX(pt.getX());
    if (barItem != null && barItem.contains(pt)) return barItem;
    return null;
  }

  void createInstrumentLabel() {
    // Always placed at (5,8); doLayout moves it to (28,8) when a link icon is shown.
    instrumentLabel = new LabelItem(this, getLabelText(), -1, FontSettings.getLabelStyle().withColor(viewModel.getTheme().CHART_LABEL_TEXT));
    instrumentLabel.setLocation(point(5,8));
    instrumentLabel.layout();
  }

  @Override
  public boolean isPriceGraph() {
    return true;
  }

  /** The loaded bars; none (of the chart's instrument) before they load. */
  public DataSeries getDataSeries() {
    DataSeries ds = viewModel.getDataSeries();
    // Before any bars load, an empty series for the chart's instrument and bar size is returned,
    // so callers never receive null.
    return ds != null ? ds : new DataSeries(viewModel.getInstrument(), viewModel.getBarSize(), List.of());
  }

  private void requestOrderUpdate() {
    Tasks.execute(orderRefresh);
  }

  private void requestExecutionUpdate() {
    Tasks.execute(executionRefresh);
  }

  public ExecutionMarker getExecutionMarker(String executionId) {
    return (ExecutionMarker)executionMarkers.get(executionId);
  }

  @Override
  public void onMouseMoved(MouseEvent e, Point2D pt) {
    // Every widget receives the event and nothing stops the loop early, so each one can update its
    // own hover state. Layout and repaint only run if at least one widget reports a change.
    boolean dirty = false;
    for(ChartWidget marker : (List<ChartWidget>) markers)
      if (marker.onMouseMoved(e, pt))
        dirty = true;
    if (!dirty) return;
    layoutWidgets();
    repaint();
  }

  @Override
  public void onMouseExited(MouseEvent e) {
    boolean dirty = false;
    for(ChartWidget marker : (List<ChartWidget>) markers)
      if (marker.onMouseExited(e))
        dirty = true;
    if (!dirty) return;
    layoutWidgets();
    repaint();
  }


  private void onOrdersUpdated() {
    // Reconciles OrderMarker items with the orders for the view's account, plus its lead account
    // when that differs. Orders are filtered, markers with no active order are dropped, and the
    // two sorted id lists are compared. When they match, markers are only flagged dirty; otherwise
    // the missing markers are added and the stale ones removed.
    if (viewModel == null) return;
    if (ordersUpdating) return;
    ordersUpdating = true;
    try {
      Account account = viewModel.getAccount();
      // When orders are hidden or there is no account, every order marker goes and no order list
      // is built.
      if (!viewModel.getSettings().isShowOrders() || account == null) {
        removeItemsOfType(OrderMarker.class);
        repaint();
        return;
      }
      MWInstrument instr = viewModel.getOrderInstrument();
      // use the active contract for custom continuous instruments
      if (instr.isCustomContinuous())
        instr = instr.getActiveContract();

      // The selected marker's order id is remembered so selection can be restored once markers are
      // rebuilt. If several order markers are selected, the last one in the selection wins.
      String activeOrderId = null;
      for(GraphItem item : getCanvas().getSelection()) {
        if (item instanceof OrderMarker)
          activeOrderId = ((OrderMarker)item).getOrderId();
      }

      List<MWOrder> filteredOrders = new ArrayList<>();
      Map filteredOrdersMap = new HashMap();
      List orders = OrderDirectory.byAccount(account, instr.getKey());
      // Orders of the lead account are appended when the account is not its own lead.
      if (account.getLeadAccount() != account)
        orders.addAll(OrderDirectory.byAccount(account.getLeadAccount(), instr.getKey()));
      for(MWOrder order : (List<MWOrder>) orders) {
        // Active orders are kept, and filled orders are kept only when the trading preference for
        // showing filled orders is on. For example, a filled order with that preference off is
        // dropped.
        if ((order.isActive() || order.isFilled()) && (!order.isFilled() || Prefs.getTradingPrefs().isShowFilledOrders())) {
          // When the same order id appears twice, for instance once under the account and once
          // under its lead, the first one is kept.
          if (filteredOrdersMap.containsKey(order.getOrderId()))
            Util.log.warning("PriceGraph::onOrdersUpdated() ignoring duplicate order: " + order);
          else {
            filteredOrders.add(order);
            filteredOrdersMap.put(order.getOrderId(), order);
          }
        }
      }
      // Sorting by id lets the two id lists below be compared position by position.
      Collections.sort(filteredOrders, (o1, o2) -> o1.getOrderId().compareTo(o2.getOrderId()));
      List<MWOrder> filteredMarkers = new ArrayList<>();
      Map filteredMarkersMap = new HashMap();
      for(GraphItem item : (List<GraphItem>) getItems()) {
        if (!(item instanceof OrderMarker)) continue;
        OrderMarker marker = (OrderMarker)item;
        MWOrder order = marker.getOrder();
        // A marker is kept only while its order is active; every other marker leaves the canvas
        // right away.
        if (order != null && order.isActive()) { // marker is still relevant
          filteredMarkers.add(order);
          filteredMarkersMap.put(marker.getOrderId(), marker);
        }
        else {
          removeItems(marker);  // stale marker, remove it
          repaint();
        }
      }
      Collections.sort(filteredMarkers, (o1, o2) -> o1.getOrderId().compareTo(o2.getOrderId()));

      List orderIds = new ArrayList();
      for(MWOrder order : filteredOrders)
        orderIds.add(order.getOrderId());

      List markerIds = new ArrayList();
      for(MWOrder order : filteredMarkers)
        markerIds.add(order.getOrderId());

      // Selection is cleared before markers change; the loops below reselect the marker whose id
      // matches activeOrderId.
      if (!Util.isBlank(activeOrderId))
        getCanvas().clearSelection();

      // Same ids in the same order means no marker has to be added or removed.
      if(Util.equalLists(orderIds, markerIds)) {
        if (filteredMarkers.isEmpty() && !filteredMarkersMap.isEmpty()) {
          for(OrderMarker marker : (Collection<OrderMarker>) filteredMarkersMap.values())
            removeItems(marker);
        } else {
          // Every surviving marker is flagged dirty so it is laid out again against its order's
          // current data.
          for(OrderMarker marker : (Collection<OrderMarker>) filteredMarkersMap.values()) {
            marker.setDirty(true);
            if (Util.isEqual(marker.getOrderId(), activeOrderId))
              getCanvas().select(marker);
          }
        }
        repaint();
        return;
      }
      List remove = null;
      List add = null;
      // Markers whose id is missing from the filtered orders are collected first and removed after
      // the loop, so the map is not changed while it is being walked.
      for(OrderMarker marker : (Collection<OrderMarker>) filteredMarkersMap.values()) {
        if (!filteredOrdersMap.containsKey(marker.getOrderId())) {
          if (remove == null)
            remove = new ArrayList();
          remove.add(marker);
        }
      }

      // Each filtered order without a marker gets a new OrderMarker; addItemList adds them all in
      // one call.
      for(MWOrder order : filteredOrders) {
        if (!filteredMarkersMap.containsKey(order.getOrderId())) {
          if (add == null)
            add = new ArrayList();
          add.add(new OrderMarker(this, order));
        }
      }
      if (remove != null)
        for(GraphItem marker : (List<GraphItem>) remove)
          removeItems(marker);
      if (add != null)
        addItemList(add);

      // Now reset all markers that still have an order
      for(GraphItem item : (List<GraphItem>) getItems()) {
        if (!(item instanceof OrderMarker)) continue;
        OrderMarker marker = (OrderMarker)item;
        // Even after the add/remove pass, any marker whose order id is not in orderIds is removed
        // here.
        if (!orderIds.contains(marker.getOrder().getOrderId())) {
          // marker is no longer on the list, remove it
          removeItems(marker);
        } else {
          if (Util.isEqual(marker.getOrderId(), activeOrderId))
            getCanvas().select(marker);
          marker.setDirty(true);
        }
      }

      repaint();
    } finally {
      // Runs on every exit, including the early returns, so the reentry guard is always released.
      ordersUpdating = false;
    }
  }

  /**
   * Asynchronous: queues the diff through Tasks. updateOrdersNow runs it on the calling thread
   * instead.
   */
  public void refreshOrders() {
    requestOrderUpdate();
  }

  public void updateOrdersNow() {
    onOrdersUpdated();
  }

  public void refreshExecutions() {
    requestExecutionUpdate();
  }

  private void onExecutionsUpdated() {
    // Same reconciliation as onOrdersUpdated, with three differences: executions are not filtered
    // by state, the executionMarkers map is the record of what is shown, and the method returns
    // without repainting when the sets of ids already match.
    ChartViewModel vm = viewModel;
    if (vm == null) return;
    if (executionsUpdating) return;
    executionsUpdating = true;

    try {
      Account account = viewModel.getAccount();
      if (!vm.getSettings().isShowExecutions() || account == null) {
        removeItemsOfType(ExecutionMarker.class);
        // The map is emptied together with the items, so the next diff starts from nothing.
        executionMarkers.clear();
        repaint();
        return;
      }
      MWInstrument instr = viewModel.getOrderInstrument();
      if (instr.isCustomContinuous())
        instr = instr.getActiveContract();

      List executions = Executions.byAccountAndInstr(account, instr);
      if (account.getLeadAccount() != account)
        executions.addAll(Executions.byAccountAndInstr(account.getLeadAccount(), instr));

      List<Execution> filteredExecs = new ArrayList<>();
      Map filteredExecsMap = new HashMap();
      List ids = new ArrayList();

      for(Execution exec : (List<Execution>) executions) {
        // Duplicate execution ids keep only their first occurrence, so ids holds each id once.
        if (filteredExecsMap.containsKey(exec.getId()))
          Util.log.warning("PriceGraph::onExecutionsUpdated() ignoring duplicate exec: " + exec);
        else {
          ids.add(exec.getId());
          filteredExecs.add(exec);
          filteredExecsMap.put(exec.getId(), exec);
        }
      }
      Collections.sort(filteredExecs, (o1, o2) -> o1.getId().compareTo(o2.getId()));

      List markerIds = new ArrayList();
      for(ExecutionMarker marker : (Collection<ExecutionMarker>) executionMarkers.values())
        markerIds.add(marker.getExecution().getId());
      // Both lists are sorted so equalLists compares them as sets. For example, ids [b,a] and
      // markers {a,b} both become [a,b], and the method returns early.
      Collections.sort(markerIds);
      Collections.sort(ids);
      if(Util.equalLists(ids, markerIds))
        return;

      List removeMarkers = null;
      for(ExecutionMarker marker : (Collection<ExecutionMarker>) executionMarkers.values()) {
        if (!filteredExecsMap.containsKey(marker.getExecution().getId())) {
          if (removeMarkers == null)
            removeMarkers = new ArrayList();
          removeMarkers.add(marker);
        }
      }
      List add = null;
      for(Execution exec : filteredExecs) {
        if (!executionMarkers.containsKey(exec.getId())) {
          ExecutionMarker marker = new ExecutionMarker(this, exec);
          if (add == null) {
            add = new ArrayList();
          }
          add.add(marker);
          // The map entry is added at creation time, before the marker is added to the canvas by
          // addItemList.
          executionMarkers.put(exec.getId(), marker);
        }
      }
      if (removeMarkers != null) {
        for(ExecutionMarker marker : (List<ExecutionMarker>) removeMarkers) {
          executionMarkers.remove(marker.getExecution().getId());
          removeItems(marker);
        }
      }
      if(add != null)
        addItemList(add);

      repaint();
    } finally {
      executionsUpdating = false;
    }
  }

  /**
   * Only while dragging: pushes this chart's scale to the other charts of its link group through
   * ScaleSync.
   */
  void syncLinkedScale() {
    if (!dragging) return;
    ChartPanel chart = getViewModel().getChartPanel();
    LinkGroup linkGroup = chart.getLinkGroup();
    ScaleSync scaleSync = linkGroup == null ? null : linkGroup.getScaleSync();
    if (scaleSync == null) return;
    scaleSync.sync(chart);
  }

  /**
   * Returns false when not dragging or when there is no ScaleSync; otherwise returns whatever
   * trySync reports.
   */
  public boolean applyLinkedScale() {
    if (!dragging) return false;
    ChartPanel chart = getViewModel().getChartPanel();
    LinkGroup linkGroup = chart.getLinkGroup();
    ScaleSync scaleSync = linkGroup == null ? null : linkGroup.getScaleSync();
    if (scaleSync == null) return false;
    return scaleSync.trySync(chart);
  }

  // Mouse drag is used to move the y axis range around
  public boolean dragPriceRange(double bottom, double top) {
    PriceScale scaling = getPriceScale();
    // State is saved only on the first call of a drag, so endDrag restores the scale as it was
    // before the drag rather than an intermediate step.
    if (!dragging) {
      savedAutoScale = viewModel.isAutoScale();
      savedTopMargin = scaling.getTopMargin();
      savedBottomMargin = scaling.getBottomMargin();
      savedMax = scaling.getMax();
      savedMin = scaling.getMin();
    }

    dragging = true;
    // Auto-scale is switched off so fitToVisible cannot overwrite the range while the user drags.
    viewModel.setAutoScale(false);
    // Returns false when the scale already shows exactly this bottom and top, so callers
    // can skip a repaint.
    if (scaling.getTop() == top && scaling.getBottom() == bottom) return false;
    // Margins are zeroed so bottom and top map exactly onto the edges of the pane.
    scaling.setBottomMargin(0);
    scaling.setTopMargin(0);
    scaling.setRange(bottom, top);
    return true;
  }

  public void endDrag() {
    // dragging is cleared before updateScale runs, because updateScale does nothing while a drag
    // is in progress. If auto-scale was on before the drag, the margins come back and the pane
    // refits. Otherwise the saved range is restored only when both bounds are nonzero; a saved min
    // of 0, for example, leaves the dragged range in place.
    if (!dragging) return;
    dragging = false;
    PriceScale scaling = getPriceScale();
    if (savedAutoScale) {
      viewModel.setAutoScale(savedAutoScale);
      scaling.setTopMargin(savedTopMargin);
      scaling.setBottomMargin(savedBottomMargin);
      updateScale();
    } else if (savedMax != 0 && savedMin != 0) {
      scaling.setRange(savedMin, savedMax);
      autoScroll();
    }
    viewModel.getChartPanel().refresh(true, false);
  }

  @Override
  public String getTitle() { return getLabel("LBL_PRICE_GRAPH"); }

  @Override
  public void fillValues(Map values, int index) {
    // Fills the data-window entries for the bar at index, using values for the view's bar data and
    // bar type. Out-of-range indexes add nothing of their own here and go straight to the
    // superclass.
    MWInstrument instr = viewModel.getInstrument();
    List bars = timeScale.getBars();
    PriceScale ps = priceScale;
    ChartBar bar = null;
    if (!Util.isEmpty(bars) && index >= 0 && index < bars.size())
      bar = (ChartBar)bars.get(index);
    if (bar != null) {
      ChartViewModel vm = getViewModel();
      BarData data = vm.getBarData();
      BarType type = vm.getBarType();
      BarSize barSize = vm.getBarSize();
      ChartSettings props = vm.getSettings();
      float high = bar.highFor(data, type);
      float low = bar.lowFor(data, type);

      // For Renko-style bar sizes with wicks shown, the bar's real high and low replace the box
      // values whenever they are nonzero.
      if ((barSize.isRenko() || barSize.isHybridRenko() || barSize.getType() == BarSizeType.NT_RENKO) && props.isShowRenkoWicks()) {
        if (bar.getRealHigh() != 0) high = bar.getRealHigh();
        if (bar.getRealLow() != 0) low = bar.getRealLow();
      }
      float open = bar.openFor(data, type);
      float close = bar.closeFor(data, type);
      // Completed hybrid Renko bars report the reversal open: close minus the reversal size for an
      // up bar, close plus it for a down bar. For example, point size 0.25 and reverse interval 4
      // give size 1.0, so close 101 gives open 100.0, and high or low is widened if the open falls
      // outside them.
      if (barSize.isHybridRenko() && props.isShowHybridReversal() && bar.isComplete()) {
        float size = instr.round((float)instr.getPointSize() * bar.getBarSize().getReverseInterval());
        if (close > open) {
          open = instr.round(close - size);
        } else {
          open = instr.round(close + size);
        }
        if (open < low)
          low = open;
        if (open > high)
          high = open;
      }


      values.put(getLabel("LBL_HIGH"), ps.format(high));
      values.put(getLabel("LBL_LOW"), ps.format(low));
      values.put(getLabel("LBL_OPEN"), ps.format(open));
      values.put(getLabel("LBL_CLOSE"), ps.format(close));
      if (!instr.isIndex() && DataService.hasVolume(instr) && bar.getVolume() > 0)
        values.put(getLabel("LBL_VOLUME"), Formats.formatVolume(bar.getVolume()));

      // Cash instruments report the range in points. For example, 0.0050 divided by a point size
      // of 0.0001 gives 50.0. Other instruments use formatValue. A zero range is omitted.
      float range = instr.round(high - low);
      if (range != 0) {
        if (instr.getType() == InstrumentType.CASH)
          values.put(getLabel("LBL_RANGE"), Util.format(range / instr.getPointSize(), 1));
        else
          values.put(getLabel("LBL_RANGE"), instr.formatValue(range));
      }
      if (bar.getOpenInterest() > 0)
        values.put(getLabel("LBL_OPEN_INTEREST"), Formats.formatVolume(bar.getOpenInterest()));
      if (bar.getSettlement() != 0)
        values.put(getLabel("LBL_SETTLEMENT"), instr.formatValue(bar.getSettlement()));
    }
    super.fillValues(values, index);
  }

  private void updateTickerTracks() {
    // Pushes each tracked ticker property into its price-scale track. Values are rounded to the
    // instrument and converted to relative form when relative mode is on. Tracks whose id the
    // ticker does not carry keep their previous value.
    Ticker ticker = viewModel.getTicker();
    MWInstrument instr = viewModel.getInstrument();
    if (ticker == null || instr == null) {
      return;
    }

    // update each tracked ticker value
    PriceScale ps = priceScale;
    ArrayList<TrackData> tracks = new ArrayList(ps.getTracks().values());
    for(TrackData trackData : tracks) {
      if (trackData != null && ticker.hasProperty(trackData.getId())) {
        double value = toRelative(instr.round(Util.toDouble(ticker.getProperty(trackData.getId()))), instr);
        ps.setTrackValue(trackData.getId(), value);
      }
    }
  }

  private double toRelative(double value, MWInstrument instr) {
    // In relative mode, and only for the chart's own instrument, a price becomes its fractional
    // change from the first bar's input value. For example, first bar 50 and value 55 give 0.10.
    // Without a first bar the value passes through unchanged.
    if (!viewModel.isRelative() || !Util.isEqual(instr, viewModel.getInstrument())) return value;
    BarInput input = viewModel.getSettings().getBarInput();
    ChartBar firstBar = viewModel.getFirstBar(viewModel.getInstrument().getKey());
    if (firstBar != null) {
      value = (value / firstBar.getSource().valueFor(input, null)) - 1;
    }
    return value;
  }

  @Override
  public boolean canScale() {
    if (getViewModel().isAutoScale()) {
      return true;
    }
    return (!viewModel.isFixedPercent() && !isLocked());
  }


  @Override
  public boolean canDrag() {
    if (dragging) return false;
    if (getViewModel().isAutoScale()) return true;
    return(!viewModel.isFixedPercent() && !isLocked());
  }

  public void setLocked(boolean b) {
    locked = b;
  }

  public boolean isLocked() {
    return locked;
  }

  @Override
  public boolean isInstrumentLabelShown() {
    return true;
  }

  public boolean isCrossTrade() {
    // Instruments are compared by reference, so two distinct objects for the same symbol would
    // count as a cross trade.
    return (viewModel.isTradingEnabled() && viewModel.getTradeInstrument() != viewModel.getInstrument());
  }

  public void selectOrder(MWOrder order) {
    for(GraphItem item : (List<GraphItem>) getItems()) {
      if (item instanceof OrderMarker) {
        OrderMarker marker = (OrderMarker)item;
        if (Util.isEqual(marker.getOrderId(), order.getOrderId()))
          getCanvas().select(marker);
      }
    }
  }

  // Positions the legend below the instrument label (or the cross trade label)
  @Override
  public void layoutLabels() {
    Rectangle2D lblBounds = instrumentLabel.getBounds();
    // isInstrumentLabelShown returns true in this class, so this branch runs only when that method
    // is overridden.
    if (!isInstrumentLabelShown()) {
      if (isCrossTrade())
        lblBounds = rect(4, 6, crossTradeLabel.getWidth() + 4, crossTradeLabel.getHeight() + 4);
      else
        lblBounds = rect(0, lblBounds.getY(), 0, lblBounds.getHeight());
    }
    legend.layout();
    // The legend sits 6 px to the right of the label and is vertically centered on it.
    legend.moveTo(point(lblBounds.getMaxX() + 6.0, lblBounds.getY() + (lblBounds.getHeight() - legend.getHeight())/2));

    // The lower legend starts below the label, then below the cross-trade box and each overlay
    // pane, with 8 px between them.
    double y = lblBounds.getMaxY() + 5;
    if (isInstrumentLabelShown() && isCrossTrade())
      y += crossTradeLabel.getHeight() + 8;
    for(OverlayGraph ol : (List<OverlayGraph>) overlays)
      y += ol.getHeight() + 8;

    layoutLegend(5, y);
  }

  @Override
  protected void layoutLegend(double x, double y) {
    super.layoutLegend(x, y);
    // Offset the legend index by the number of overlays
    legend.setStartIndex(legend.getStartIndex() + getCanvas().getOverlays().size());
  }

  @Override
  public void onSettingsChanged() {
    super.onSettingsChanged();
    // the margins kept in the settings (the settings dialog edits them)
    priceScale.setTopMargin(viewModel.getSettings().getTopMargin());
    priceScale.setBottomMargin(viewModel.getSettings().getBottomMargin());
    if (viewModel.getSettings().isShowSessions()) {
      // The old marker is removed first, so a settings change never leaves two session markers on
      // the canvas.
      removeItems(sessionMarker);
      addItems(sessionMarker = new SessionMarker(this));
    }
    else {
      removeItems(sessionMarker);
      sessionMarker = null;
    }
    createInstrumentLabel();
    // Clearing the cache makes the next paint rebuild the watermark from the current pattern,
    // instead of waiting for the hourly refresh.
    cachedWatermarkText = null;
    updateIndicators();
    requestExecutionUpdate();
    requestOrderUpdate();
    repaint();
  }

  @Override
  protected void updateTitle() {
    if (instrumentLabel != null)
      instrumentLabel.setText(getLabelText());
  }

  @Override
  public void destroy() {
    viewModel.tickerProperty().removeListener(tickerListener);
    OrderDirectory.removeListener(orderListener);
    Executions.removeListener(executionListener);
    for(IndicatorGraph ig : (List<IndicatorGraph>)indicatorGraphs)
      ig.destroy();
    indicatorGraphs.clear();
    LinkGroup linkGroup = viewModel.getChartPanel().getLinkGroup();
    if (linkGroup != null)
      linkGroup.linkProperty().removeListener(linkListener);
    super.destroy();
  }

  /**
   * Runs when the view's ticker object itself is replaced; the chart refresh is deferred with
   * UIUtil.runLater.
   */
  ChangeListener tickerListener = (v, o, n) -> {
    UIUtil.runLater(() -> viewModel.getChartPanel().refresh(true, false));
  };

  @Override
  public void onTickerChanged(Ticker ticker, String key, Object value) {
    // Only price keys trigger autoScroll; other ticker fields do not move the scale.
    if (Util.isOneOf(key, new String[]{"bid", "bidPrice", "ask", "askPrice", "lastPrice", "last"}))
      autoScroll();
    // the open executions' P/L follows the last price; their markers repaint when it changes
    if ("last".equals(key))
      for (Object item : getItems())
        if (item instanceof ExecutionMarker marker) marker.getExecution().updateInfo();
  }

  public BarItem getBarItemHit(Point2D pt) {
    // Linear scan over every bar item; the first item containing the point is returned.
    List bars = barItems;
    if (Util.isEmpty(bars)) {
      return null;
    }
    for(BarItem barItem : (List<BarItem>) bars)
      if (barItem.contains(pt)) return barItem;
    return null;
  }

  public BarItem selectBarItemAt(Point2D pt) {
    // Makes the bar items under the point the selected ones and deselects all others. If several
    // items contain the point, all of them get selected and the last one is returned. Repaints
    // only when some selection state changed.
    List bars = barItems;
    if (Util.isEmpty(bars)) {
      return null;
    }
    boolean dirty = false;
    BarItem hit = null;

    for(BarItem barItem : (List<BarItem>) bars) {
      if (barItem.contains(pt)) {
        if (!barItem.isSelected()) {
          barItem.setSelected(true);
          dirty = true;
        }
        hit = barItem;
      } else if (barItem.isSelected()) {
        barItem.setSelected(false);
        dirty = true;
      }

    }
    if (dirty) repaint();
    return hit;
  }

  public void clearBarSelection() {
    List bars = barItems;
    if (Util.isEmpty(bars)) {
      return;
    }
    boolean dirty = false;

    for(BarItem barItem : (List<BarItem>) bars) {
      if (barItem.isSelected()) {
        barItem.setSelected(false);
        dirty = true;
      }
    }
    if (dirty) repaint();
  }

  public BarItem getBarItemForX(double x) {
    if (Util.isEmpty(barItems))
      return null;
    // Item 0 wraps bar firstIndex-1 (bar 0 when firstIndex is 0 or less). With firstIndex 100, an
    // x on bar 105 maps to item 6.
    int index = timeScale.indexForX(x) - Math.max(timeScale.getFirstIndex() - 1, 0);
    if (index >= 0 && index < barItems.size())
      return (BarItem)barItems.get(index);
    return null;
  }

  void scrollUntil(double offset, ScrollCheck checker) {
    // A failed shift, such as a locked scale or an offset that rounds to zero, ends the chain and
    // clears autoScalePending.
    boolean shifted = shiftPriceRange(offset);
    if (!shifted) {
      autoScalePending = false;
      return;
    }
    viewModel.getChartPanel().refresh(true, false);
    // wait for the scroll timer to update and check again
    if (checker.check() || isAutoScrollDisabled())
      autoScalePending = false;
    else
      Tasks.executeLater(() -> scrollUntil(offset, checker), 20);
    return;
  }

  boolean isAutoScrollDisabled() {
    // Auto-scroll needs all of the following: fixed-range mode, auto-scroll enabled, the time
    // scale at its end, no relative mode, and no scale lock.
    return !viewModel.isFixedRange() || !viewModel.getSettings().getAutoScroll().isEnabled() || !timeScale.isAtEnd() || viewModel.isRelative() || viewModel.isScaleLocked();
  }

  public void autoScroll() {
    // Scrolls the price range when the ask rises above the top padding or the bid falls below the
    // bottom padding. The scroll step in pixels grows with the number of ticks needed, and
    // scrollUntil repeats the step until the price fits.
    if (autoScalePending) return;
    if (isAutoScrollDisabled()) return;

    PriceScale ps = priceScale;
    Ticker ticker = viewModel.getTicker();
    double padTicks = viewModel.getSettings().getAutoScroll().getPadding();
    // Padding is configured in ticks and converted to price here. For example, 4 ticks of 0.25
    // gives 1.0.
    double padPrice = padTicks * ticker.getInstrument().getMinTick();

    float ask = ticker.getAskPrice();
    if (ask == 0) ask = ticker.getLastPrice();
    float bid = ticker.getBidPrice();
    if (bid == 0) bid = ticker.getLastPrice();
    // A missing bid or ask falls back to the last price; if either is still zero, nothing is
    // scrolled.
    if (bid == 0 || ask == 0) return;

    if (!ps.isReady()) return;
    if (ask > ticker.round(ps.getTop() - padPrice)) {
      double newSize = ps.getPixelsPerTick();
      // A near-zero tick height would make the accumulation loop below run for a very long time,
      // so the method stops here instead.
      if (newSize <= .0001) return;

      // Calculate the number of ticks that need to be added
      int ticksNeeded = (int)Math.round((ask - ticker.round(ps.getTop() - padPrice)) / ticker.getInstrument().getMinTick());
      int ticksAdded = 1;
      // The step grows until it covers at least one pixel. For example, 0.25 px per tick gives
      // 0.25, 0.5, 0.75, 1.0 with ticksAdded 4.
      while(newSize < 1.0) {
        newSize += ps.getPixelsPerTick();
        ticksAdded++;
      }

      // Calculate the number of "real" ticks that need to be added (taking in to account the scale size)
      double multiple = ticksNeeded/ticksAdded;
      if (multiple > 100.0)
        newSize *= multiple/100f;

      autoScalePending = true;
      final float fask = ask;
      // The ask is copied into a final local so the retry check compares against the price that
      // started the scroll.
      scrollUntil(newSize, () -> fask < ticker.round(ps.getTop() - padPrice));
    } else if (bid < ticker.round(ps.getBottom() + padPrice)) {
      // if increasing the size will also cause the ask to go outside the bounds, skip it, the price range is too small
      if (ask >= ticker.round(ps.getTop() - 2*padPrice))
        return;

      double newSize = ps.getPixelsPerTick();
      if (newSize <= .0001) return;

      // Calculate the number of ticks that need to be added
      int ticksNeeded = (int)Math.round((ticker.round(ps.getBottom() + padPrice) - bid) / ticker.getInstrument().getMinTick());
      int ticksAdded = 1;
      while(newSize < 1.0) {
        newSize += ps.getPixelsPerTick();
        ticksAdded++;
      }

      // Calculate the number of "real" ticks that need to be added (taking in to account the scale size)
      double multiple = ticksNeeded/ticksAdded;
      if (multiple > 100.0)
        newSize *= multiple/100f;

      autoScalePending = true;
      final float fbid = bid;
      // A negative offset lowers the range; the check passes once the bid is above the bottom
      // padding.
      scrollUntil(-newSize, () -> fbid > ticker.round(ps.getBottom() + padPrice));
    }
  }

  // Zooms the price axis in or out by the given number of clicks.
  // Takes in to account the current price range showing to only zoom in/out in certain increments.
  public void zoom(int clicks) {
    PriceScale ps = priceScale;
    if (ps == null) return;

    // In price-range mode the visible span grows or shrinks by step on each side and never drops
    // below 10 ticks. If the rounded step is 0, one tick is used, with its sign taken from clicks.
    if (viewModel.getSettings().getScaling() == Scaling.PRICE_RANGE) {
      MWInstrument instr = viewModel.getInstrument();
      double step = instr.round(ps.getZoomStep(clicks*10));
      double min = ps.getBottom();
      double max = ps.getTop();
      // Calculate the range between the max and the min
      double range = instr.round((max - min));
      double minRange = instr.round(10 * instr.getMinTick());

      if (step == 0) {
        step = instr.getMinTick();
        if (clicks < 0) step *= -1;
      }

      if (range == minRange && step < 0)
        return;

      // If the change would shrink the span below 10 ticks, the range collapses to 10 ticks around
      // the midpoint. For example, tick 0.25 and range 100 to 102 with step -1.5 give 2 - 3 < 2.5,
      // so the new range is 99.75 to 102.25.
      if (range + 2*step < 10*instr.getMinTick()) {
        double mid = instr.round((min+max)/2);
        min = mid - 5 * instr.getMinTick();
        max = mid + 5 * instr.getMinTick();
      } else {
        min = min - step;
        max = max + step;
      }

      ps.setRange(instr.round(min), instr.round(max));
      // Storing the tick count lets the fixed-range path of updateScale keep this span. In the
      // example above, 2.5 / 0.25 gives 10.
      viewModel.getSettings().setFixedTicks((max-min)/instr.getMinTick());
      syncLinkedScale();
    } else if (viewModel.getSettings().getScaling() == Scaling.SQUARE)
      return;

    // Otherwise adjust the top and bottom margins
    else {
      // Each click moves both margins by 10 px. Each margin is applied only while it stays above
      // -40% of the pixel height; for example, with a height of 500 the limit is -200.
      double newTopMargin = ps.getTopMargin() + (clicks * 10);
      double newBottomMargin = ps.getBottomMargin() + (clicks * 10);

      double pixelHeight = ps.getPixelHeight();
      if (newTopMargin > -.4 * pixelHeight) {
        ps.setTopMargin(newTopMargin);
        viewModel.getSettings().setTopMargin(newTopMargin);
      }
      if (newBottomMargin > -.4 * pixelHeight) {
        ps.setBottomMargin(newBottomMargin);
        viewModel.getSettings().setBottomMargin(newBottomMargin);
      }
    }
    needsRepaint = true;
    repaint();
  }

  boolean shiftPriceRange(double offset) {
    // offset is in pixels. It is converted to price and rounded to a tick, and the span is kept
    // while the range shifts. For example, 3 px at 0.1 per pixel gives 0.3, which rounds to a 0.25
    // tick. An offset that rounds to zero returns false, which stops scrollUntil.
    if (isDestroyed() || offset == 0 || viewModel.isScaleLocked()) return false;

    PriceScale ps = priceScale;
    double min = ps.getBottom();
    double range = ps.getTop() - min;

    // Adjust the offset to the point per pixel
    offset = ps.roundToTick(offset * ps.getUnitsPerPixel());
    if (offset == 0) return false;

    double newMin = ps.roundToTick(min + offset);
    ps.setRange(newMin, newMin + range);
    syncLinkedScale();
    needsRepaint = true;
    return true;
  }

  // Removes and re-adds all the indicator graphs (if they are enabled)
  public void updateIndicators() {
    if (indicatorGraphs == null) return;
    for(IndicatorGraph ig : (List<IndicatorGraph>)indicatorGraphs)
      ig.destroy();
    indicatorGraphs.clear();

    // Enabled indicators get a price-scale track, seeded with the ticker's current value, and an
    // IndicatorGraph. Disabled ones lose their track.
    for(IndicatorInfo info : viewModel.getSettings().getIndicators()) {
      if (info.isEnabled()) {
        priceScale.addTrack(info.getId(), getTickerValue(info.getId()), info);
        indicatorGraphs.add(new IndicatorGraph(this, info));
      } else {
        priceScale.removeTrack(info.getId());
      }
    }
    repaint();
  }

  double getTickerValue(String id) {
    // Maps a track id to a ticker field. avgEntry returns -1 when there is no account or position
    // summary. Any other id is read by name from the ticker and gives 0.0 when absent.
    Ticker ticker = viewModel.getTicker();
    switch(id) {
      case "high": return ticker.getHigh();
      case "low": return ticker.getLow();
      case "open": return ticker.getOpen();
      case "close": return ticker.getPreviousClose();
      case "last": return ticker.getLastPrice();
      case "settle": return ticker.getSettlement();
      case "bid": return ticker.getBidPrice();
      case "ask": return ticker.getAskPrice();
      case "midpoint": return ticker.getMidpoint();
      case "prevHigh": return ticker.getHighPrevDay();
      case "prevLow": return ticker.getLowPrevDay();
      case "avgEntry":
        Account account = viewModel.getAccount();
        if (account == null) return -1;
        PositionSummary summary = Positions.getSummary(viewModel.getTradeInstrument(), account);
        if (summary == null) return -1;
        return priceScale.toDisplayPrice(summary.getAvgPrice());
      default:
        Double d = ticker.getDouble(id);
        return d == null ? 0.0 : d;
    }
  }

  public void setMark(double price, boolean isBuy) {
    markPrice = price;
    markIsBuy = isBuy;
  }

  public void clearMark() {
    markPrice = null;
  }

  @Override
  protected void paintMark(FXGraphics2D g2d) {
    double price = markPrice == null ? 0 : markPrice;
    // A price of 0 is treated like a cleared mark.
    if (price == 0) return;
    String label = priceScale.format(price);
    Rectangle2D lbl = getMarkBounds(price, label);
    if (lbl == null) return;
    g2d.setStroke(Strokes.SOLID_LINE);
    if (markIsBuy)
      g2d.setColor(Colors.getBuy());
    else
      g2d.setColor(Colors.getSell());
    g2d.fillRoundRectangle(lbl.getX()-1, lbl.getY(), lbl.getWidth(), lbl.getHeight(), 5.0, 5.0);
    g2d.setColor(StdColors.DARK_GRAY);
    g2d.drawRoundRectangle(lbl.getX()-1, lbl.getY(), lbl.getWidth(), lbl.getHeight(), 5.0, 5.0);
    g2d.setColor(StdColors.WHITE);
    g2d.setFont(FontSettings.getSmallFont());
    g2d.drawString(label, (int) (lbl.getX() + 2), (int) (lbl.getY() + (lbl.getHeight() -2)));
  }

  private Rectangle2D getMarkBounds(double level, String label) {
    // The box is right-aligned to the graph edge and vertically centered on the price's y. Its
    // width is the text width plus 6 and its height is the font ascent plus 2.
    FontMetrics fm = UIUtil.getFontMetrics(FontSettings.getSmallFont());
    double labelWidth = UIUtil.getTextWidth(label, FontSettings.getSmallFont()) + 6;

    int labelHeight = fm.getAscent() + 2;
    return rect(getGraphBounds().getMaxX()-labelWidth, (int)yFor(level) - (labelHeight/2), labelWidth, labelHeight);
  }

  @Override
  protected void paintBars(FXGraphics2D g) {

    if (Util.isEmpty(viewModel.getTimeScale().getBars()) && viewModel.getChartPanel().isLoading()) {
      loadingLabel.drawCentered(g, center(bounds));
      return;
    }

    if (viewModel.getBarType() == BarType.NO_BARS) return;

    if (needsRepaint) {
      updateBarGeometry();
      needsRepaint = false;
    }

    // Draw a line at zero if we are in relative compare mode
    if (viewModel.isRelative()) {
      double y = priceScale.toY(0);
      g.setColor(viewModel.getTheme().LINE);
      g.setStroke(Strokes.DASH_LINE);
      g.drawLine(0.0, y, bounds.getMaxX(), y);
    }

    if (viewModel.getBarType().isLine()) {
      g.setStroke(Strokes.SOLID_LINE);
      if (viewModel.getBarSize().isBidAsk()) {
        Path2D bidPath = this.bidPath;
        Path2D askPath = this.askPath;
        // Bid and ask paths are rebuilt when missing or stale. If they are still null, which
        // happens when there are no bars, nothing is drawn.
        if (bidPath == null || askPath == null || pathsDirty) {
          createLinePaths();
          bidPath = this.bidPath;
          askPath = this.askPath;
          if (bidPath == null || askPath == null)
            return;
        }
        g.setColor(getViewModel().getTheme().BID_LINE);
        g.draw(bidPath);
        g.setColor(getViewModel().getTheme().ASK_LINE);
        g.draw(askPath);
      } else {
        Path2D path = linePath;
        if (path == null || pathsDirty) {
          createLinePaths();
          path = linePath;
        }
        if (path == null) return;
        Path2D fill = fillPath;
        Color c = viewModel.getColors().getPriceLine();
        if (c == null)
          c = viewModel.getTheme().LINE;
        BarType barType = viewModel.getBarType();

        // The fill path only exists for fill and gradient types. Fill types paint it at alpha 60
        // under the line.
        if (barType == BarType.LINE_FILL || barType == BarType.SQUARE_LINE_FILL) {
          g.setColor(UIUtil.withAlpha(c, 60));
          g.fill(fill);
        } else if (barType == BarType.LINE_GRADIENT || barType == BarType.SQUARE_LINE_GRADIENT) {
          // The gradient runs from lineTop, the highest point of the line, down to the content
          // bottom, where it reaches alpha 0.
          g.setPaint(new LinearGradientPaint(0f, (int) lineTop, 0f, (int) lineBottom, new float[]{0f, 1f}, new Color[]{translucent(c, 200), UIUtil.withAlpha(c, 0)}));
          g.fill(fill);
        }
        g.setColor(c);
        g.draw(path);

        if (!Util.isBlank(lastValueLabel.getText())) {
          lastValueLabel.setColor(c);
          lastValueLabel.paint(g);
        }
      }
    } else {
      // Bar items are rebuilt lazily. Items flagged dirty, for example by onBarUpdate, are laid
      // out again just before they are painted.
      if (barItems.isEmpty() || pathsDirty)
        createBarItems();

      for(BarItem item : (List<BarItem>) barItems) {
        if (item.isDirty()) {
          item.layout();
          item.setDirty(false);
        }
        item.paint(g);
      }
    }
  }

  @Override
  protected void paintWatermark(FXGraphics2D g) {
    // Draw the watermark
    ChartViewModel vm = viewModel;
    // The watermark image is drawn when it is enabled and set, and either the display is ALL, or
    // this is the primary view and the display is IMAGE.
    if (Prefs.isWatermarkEnabled() && Prefs.getWatermarkImage() != null && (Prefs.getWatermarkDisplay() == WatermarkDisplay.ALL ||
        (vm.isPrimary() && Prefs.getWatermarkDisplay() == WatermarkDisplay.IMAGE))) {
      Image watermark = Prefs.getWatermarkImage();
      Location location = Prefs.getWatermarkLocation();
      if (watermark != null && location != null) {
        Insets insets = Prefs.getWatermarkInsets();
        int imageWidth = watermark.getWidth(null);
        int imageHeight = watermark.getHeight(null);
        // The default TOP_LEFT position offsets from the graph's x, plus the left inset, plus 2.
        // The other positions are measured from the graph's width and height.
        double x = getGraphBounds().getX() + insets.left + 2;
        double y = insets.top + 1;
        switch(location) {
          case TOP_LEFT:
          default:
            break;
          case TOP_MIDDLE:
            x = (getGraphBounds().getWidth() / 2) - (imageWidth / 2);
            break;
          case TOP_RIGHT:
            x = (getGraphBounds().getWidth() - imageWidth - 1 - insets.right);
            break;
          case BOTTOM_LEFT:
            y = (getGraphBounds().getHeight() - imageHeight - 1 - insets.bottom);
            break;
          case BOTTOM_MIDDLE:
            x = (getGraphBounds().getWidth() / 2) - (imageWidth / 2);
            y = (getGraphBounds().getHeight() - imageHeight - 1 - insets.bottom);
            break;
          case BOTTOM_RIGHT:
            x = (getGraphBounds().getWidth() - imageWidth - 1 - insets.right);
            y = (getGraphBounds().getHeight() - imageHeight - 1 - insets.bottom);
            break;
          case CENTER_LEFT:
            y = (getGraphBounds().getHeight() / 2) - (imageHeight / 2);
            break;
          case CENTER:
            x = (getGraphBounds().getWidth() / 2) - (imageWidth / 2);
            y = (getGraphBounds().getHeight() / 2) - (imageHeight / 2);
            break;
          case CENTER_RIGHT:
            x = (getGraphBounds().getWidth() - imageWidth - 1 - insets.right);
            y = (getGraphBounds().getHeight() / 2) - (imageHeight / 2);
            break;
        }

        Rectangle2D loc = rect(x, y, imageWidth, imageHeight);
        // The image is skipped when it lies outside the clip. The previous composite is restored
        // so the watermark alpha does not affect later drawing.
        if (g.getClipBounds() == null || g.getClipBounds().intersects(loc)) {
          Composite composite = g.getComposite();
          g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Prefs.getWatermarkAlpha()));
          g.drawImage(watermark, (int) x, (int) y, null);
          if (composite != null)
            g.setComposite(composite);
        }
      }
    }

    // Symbol and description labels drawn on the background according to the chart settings.
    ChartSettings props = vm.getSettings();
    if (!props.isShowSymbolLabel()) return;
    MWInstrument instr = viewModel.getInstrument();
    String desc = instr.getDescription();
    if (desc == null || desc.trim().isEmpty())
      desc = instr.getTitle();
    if (desc == null)
      desc = "";
    desc = desc.trim();
    String symbol = Util.cleanSymbol(instr.getSymbol());
    boolean showSymbol = props.getSymbolFont().isEnabled() && !Util.isBlank(symbol);
    // The description is hidden when it matches the symbol, ignoring case, so the same text is not
    // shown twice.
    boolean showDesc = props.getDescriptionFont().isEnabled() && !Util.isBlank(desc)
        && !Util.equalsIgnoreCase(desc, symbol);
    Color labelCol = props.getLabelColor().isEnabled() ?
        props.getLabelColor().getValue() : props.getTheme().LINE;
    // The opacity setting is a fraction scaled to 0 to 255; for example, 0.3 gives 76.
    labelCol = UIUtil.withOpacity(labelCol, (int) (props.getLabelOpacity() * 255));
    double symbolWidth = 0;
    double symbolHeight = 0;
    double descWidth = 0;
    double descHeight = 0;
    TextLabel symbolLabel = null;
    TextLabel descLabel = null;

    if (showSymbol) {
      symbolLabel = Formats.createLabel(symbol, props.getSymbolFont().getStyle().withColor(labelCol));
      symbolWidth = symbolLabel.getWidth();
      symbolHeight = symbolLabel.getHeight();
    }
    if (showDesc) {
      descLabel = Formats.createLabel(desc, props.getDescriptionFont().getStyle().withColor(labelCol));
      descWidth = descLabel.getWidth();
      descHeight = descLabel.getHeight();
    }

    double space = 2;
    double totalHeight = symbolHeight;
    if (descHeight > 0) totalHeight += descHeight + space;

    Rectangle2D rect = bounds;
    // Centered defaults, which remain in effect when the label location matches none of the cases
    // below.
    double x1 = rect.getX() + ((rect.getWidth()-symbolWidth)/2);
    double x2 = rect.getX() + ((rect.getWidth()-descWidth)/2);
    double y1 = rect.getY() + ((rect.getHeight()-totalHeight)/2) + symbolHeight - 5;
    double y2 = y1 + (descHeight + 5);
    switch (props.getLabelLocation()) {
      case TOP_LEFT:
        x1 = 5;
        x2 = 5;
        y1 = rect.getY() + 5;
        // Top positions put the description under the symbol, or at the top itself when no symbol
        // is shown.
        y2 = showSymbol ? (y1 + symbolHeight + space) : (rect.getY() + 5);
        break;
      case TOP_MIDDLE:
        x1 = rect.getX() + ((rect.getWidth()-symbolWidth)/2);
        x2 = rect.getX() + ((rect.getWidth()-descWidth)/2);
        y1 = rect.getY() + 5;
        y2 = showSymbol ? (y1 + symbolHeight + space) : (rect.getY() + 5);
        break;
      case TOP_RIGHT:
        x1 = rect.getX() + rect.getWidth() - symbolWidth - 5;
        x2 = rect.getX() + rect.getWidth() - descWidth - 5;
        y1 = rect.getY() + 5;
        y2 = showSymbol ? (y1 + symbolHeight + space) : (rect.getY() + 5);
        break;
      case BOTTOM_LEFT:
        x1 = 5;
        x2 = 5;
        y2 = rect.getMaxY() - descHeight - 5;
        // Bottom positions anchor the description to the bottom and stack the symbol above it, or
        // anchor the symbol when there is no description.
        y1 = showDesc ? (y2 - symbolHeight - space) : (rect.getMaxY() - symbolHeight - 5);
        break;
      case BOTTOM_MIDDLE:
        x1 = rect.getX() + ((rect.getWidth()-symbolWidth)/2);
        x2 = rect.getX() + ((rect.getWidth()-descWidth)/2);
        y2 = rect.getMaxY() - descHeight - 5;
        y1 = showDesc ? (y2 - symbolHeight - space) : (rect.getMaxY() - symbolHeight - 5);
        break;
      case BOTTOM_RIGHT:
        x1 = rect.getX() + rect.getWidth() - symbolWidth - 5;
        x2 = rect.getX() + rect.getWidth() - descWidth - 5;
        y2 = rect.getMaxY() - descHeight - 5;
        y1 = showDesc ? (y2 - symbolHeight - space) : (rect.getMaxY() - symbolHeight - 5);
        break;
      case CENTER_LEFT:
        x1 = 5;
        x2 = 5;
        // Center positions center the combined block; y2 follows the symbol, or uses its own
        // formula when only the description shows.
        y1 = rect.getY() + ((rect.getHeight()-totalHeight)/2);
        y2 = showSymbol ? (y1 + symbolHeight + space) : ((rect.getY() + rect.getHeight() - descHeight) / 2);
        break;
      case CENTER:
        x1 = rect.getX() + ((rect.getWidth()-symbolWidth)/2);
        x2 = rect.getX() + ((rect.getWidth()-descWidth)/2);
        y1 = rect.getY() + ((rect.getHeight()-totalHeight)/2);
        y2 = showSymbol ? (y1 + symbolHeight + space) : ((rect.getY() + rect.getHeight() - descHeight) / 2);
        break;
      case CENTER_RIGHT:
        x1 = rect.getX() + rect.getWidth() - symbolWidth - 5;
        x2 = rect.getX() + rect.getWidth() - descWidth - 5;
        y1 = rect.getY() + ((rect.getHeight()-totalHeight)/2);
        y2 = showSymbol ? (y1 + symbolHeight + space) : ((rect.getY() + rect.getHeight() - descHeight) / 2);
        break;
    }

    if (symbolLabel != null)
      symbolLabel.draw(g, x1, y1);
    if (descLabel != null)
      descLabel.draw(g, x2, y2);
  }

  @Override
  protected void paintOverlay(FXGraphics2D g) {
    super.paintOverlay(g);
    // The ALL link icon is drawn at 18 px in the theme's accent color; other links use 20 px with
    // default colors.
    LinkGroup linkGroup = getCanvas().getLinkGroup();
    if (linkGroup != null && linkGroup.getLink() != null) {
      double width = 20;
      ChartLink link = linkGroup.getLink();
      if (linkGroup.getLink() == ChartLink.ALL) {
        link.getFXIcon().draw(g, 5.0, 5.0, 18.0, new Color[]{UIUtil.toAwtColor(UIUtil.getAccent(viewModel.getTheme().isDark()))});
      } else
        link.getFXIcon().draw(g, 5.0, 5.0, width, new Color[0]);
    }

    // The cross-trade box sits 8 px below the instrument label, on a gray backing chosen for the
    // dark or light theme.
    double y = 8;
    if (isInstrumentLabelShown())
      y = instrumentLabel.getBounds().getMaxY() + 8;
    if (isCrossTrade()) {
      boolean dark = viewModel.getTheme().isDark();
      g.setColor(gray(dark ? 60 : 240));
      g.fill(roundRect(4, y - 2, crossTradeLabel.getWidth() + 4, crossTradeLabel.getHeight() + 4));
      crossTradeLabel.drawColored(g, 6, y, dark ? Colors.white : gray(80), null);
      y += crossTradeLabel.getHeight() + 8;
    }
  }

  @Override
  public void onBarUpdate(ChartBar bar, Ticker ticker) {
    super.onBarUpdate(bar, ticker);

    // Check to see if the graph needs to be expanded
    if (viewModel.isAutoScale() && (bar.getRealHigh() > priceScale.getMax() || bar.getRealLow() < priceScale.getMin())) {
      updateScale();
      invalidatePaint();
      return;
    }
    // for line charts, the actual line is recalculated
    if (viewModel.getBarType().isLine()) {
      createLinePaths();
      return;
    }

    int currSize = barItems.size();
    if (currSize == 0) return;
    BarItem item = (BarItem)barItems.get(currSize - 1);
    if (item.getSource() == bar.getSource())
      item.setDirty(true); // Update the item if the source is the same
  }

  @Override
  public void onDataLoaded(DataEvent event) {
    // True only for the first load, while no bars and no line path exist yet.
    boolean wasEmpty = timeScale.getBars().isEmpty() && linePath == null;
    // First give each graph item an on data loaded call
    for(GraphItem item : (List<GraphItem>) getDrawItems()) {
      item.onDataLoaded(event);
    }

    // On a first load without auto-scale, a window of fixedTicks ticks (50 when unset) is centered
    // on the last loaded close. For example, 50 × 0.25 gives 12.5, so close 100 shows 93.75 to
    // 106.25. The local named pixelsNeeded holds this price span.
    if (wasEmpty && !viewModel.isAutoScale()) {
      PriceScale ys = priceScale;
      float prevClose = viewModel.getTicker().getMidOrLast();

      // use the close of the last loaded bar
      if (!Util.isEmpty(event.getBars()))
        prevClose = event.getBars().getLast().getClose();

      if (prevClose != 0 && !viewModel.isScaleLocked()) {
        double targetBars = viewModel.getSettings().getFixedTicks();
        if (targetBars <= 0) targetBars = 50;

        // Calculate the price range needed to show the target number of ticks
        double pixelsNeeded = (targetBars * ys.getTickSize());
        ys.setRange(prevClose - (pixelsNeeded / 2), prevClose + (pixelsNeeded / 2));
        viewModel.getChartPanel().revalidate();
      }
    } else if (viewModel.isAutoScale() || event.getOp() != DataOp.VISIBLE_RANGE) {
      updateScale();
      viewModel.getChartPanel().revalidate();
    }
    // Geometry is rebuilt at the next paint, and the ticker tracks take fresh values.
    pathsDirty = true;
    updateTickerTracks();
  }

  @Override
  public void onDataReloaded() {
    // First reset each graph item
    for(GraphItem item : (List<GraphItem>) getDrawItems()) {
      item.clearCache();
      item.setDirty(true);
    }

    if (viewModel.isAutoScale())  {
      updateScale();
      viewModel.getChartPanel().revalidate();
    } else {
      PriceScale ys = priceScale;
      float prevClose = viewModel.getTicker().getMidOrLast();

      // use the close of the last bar
      List bars = timeScale.getBars();
      if (!Util.isEmpty(bars))
        prevClose = ((ChartBar)bars.getLast()).getClose();

      if (prevClose != 0 && !viewModel.isScaleLocked()) {
        double targetBars = viewModel.getSettings().getFixedTicks();
        if (targetBars <= 0) targetBars = 50;

        // Calculate the price range needed to show the target number of ticks
        double pixelsNeeded = (targetBars * ys.getTickSize());
        ys.setRange(prevClose - (pixelsNeeded / 2), prevClose + (pixelsNeeded / 2));
        viewModel.getChartPanel().revalidate();
      }
      applyLinkedScale();
    }
    pathsDirty = true;
    updateTickerTracks();
  }

  /**
   * Fits the y axis to the visible bars and chart contexts.
   */
  boolean fitToVisible() {
    PriceScale ps = getPriceScale();
    List bars = timeScale.getBars();
    // With no bars, the range comes from the ticker. The session high and low are used when they
    // span more than 20 ticks; otherwise 100 ticks either side of mid or last; otherwise 0 to 100
    // ticks. For example, with tick 0.25, a high of 105 and low of 100 span exactly 5, which is
    // not more than 5, so the range is mid ±25.
    if (bars.isEmpty()) {
      Ticker ticker = viewModel.getTicker();
      double mintick = priceScale.getTickSize();
      float midOrLast = ticker.getMidOrLast();
      float h = ticker.getHigh();
      float l = ticker.getLow();
      if (h != 0 && l != 0 && (h - l) > (20 * mintick))
        return ps.setRange(ticker.round(l), ticker.round(h));
      else if (midOrLast != 0)
        return ps.setRange(midOrLast - 100*mintick, midOrLast + 100*mintick);
      else
        return ps.setRange(0, 100*mintick);
    }

    double min = Double.MAX_VALUE;
    double max = -Double.MAX_VALUE;
    int start = Math.max(timeScale.getFirstIndex(), 0);
    int end = timeScale.getLastIndex();

    // Collects the high and low of the visible bars, from firstIndex (clamped at 0) to lastIndex.
    for(int i = start; i <= end; i++) {
      ChartBar bar =(ChartBar) bars.get(i);
      if (bar.getHigh() > max)
        max = bar.getHigh();
      if (bar.getLow() < min)
        min = bar.getLow();
    }
    // also need to consider other chart contexts for beyond the range
    TimeAxis ta = getTimeAxis();
    Rectangle2D graphBounds = getGraphBounds();
    long startTime = ta.timeFor(graphBounds.getX());
    long endTime = ta.timeFor(graphBounds.getMaxX());
    // Scaled, visible chart contexts can widen the range with their own prices inside the visible
    // time window.
    for(ChartContext graph : contextLayer.getAll()) {
      if (!graph.isScaled() || !graph.isVisible()) continue;
      Double d = graph.getMinPrice(startTime, endTime);  // get min price
      if (d != null && d < min) min = d;
      d = graph.getMaxPrice(startTime, endTime);  // get max price
      if (d != null && d > max) max = d;
    }

    // also consider the min and max values of the price items
    if (viewModel.isAutoScale() && !viewModel.getSettings().isScaleToPriceOnly()) {
      double scaleMin = ps.getBottom();
      double scaleMax = ps.getTop();
      if(scaleMin == 0 && min != Double.MAX_VALUE)
        ps.setRange(min, max);
      List items = getChildItems();
      items.forEach((Consumer<GraphItem>) graphItem -> {
        try {
          if (!graphItem.isDirty()) return;
          graphItem.layout();
          graphItem.setDirty(false);
        } catch (Exception e) {
          e.printStackTrace();
        }
      });

      for(GraphItem graphItem : (List<GraphItem>) items) {
        if (graphItem instanceof PriceItem) {
          PriceItem priceItem = (PriceItem)graphItem;
          if (!priceItem.isScaled()) continue;
          Double d = priceItem.getMinPrice(startTime, endTime);
          if (d != null && d < min) min = d;
          d = priceItem.getMaxPrice(startTime, endTime);
          if (d != null && d > max) max = d;
        }
      }

      if (min == Double.MAX_VALUE || max == -Double.MAX_VALUE)
        return false;
      ps.setRange(min, max);
      return (min != scaleMin || max != scaleMax);
    }

    return ps.setRange(min, max);
  }

  @Override
  public void resetScale() {
    if (viewModel.isScaleLocked()) return;

    PriceScale ps = priceScale;
    ps.setTopMargin(10);
    ps.setBottomMargin(10);
    fitToVisible();

    ChartSettings props = viewModel.getSettings();
    props.setFixedTicks(Math.round(ps.getRange() / viewModel.getInstrument().getMinTick()));
    props.setTopMargin(10);
    props.setBottomMargin(10);

    syncLinkedScale();

    doLayout();
    onScaleChanged();
  }

  public boolean centerOnLastBar() {
    // Keeps the current span and centers it on the last close. If that would reach above the
    // visible high or below the visible low, it is pinned to that extreme instead. For example,
    // span 10, close 100 and visible max 103 give 105 > 103, so the range is 93 to 103. Returns
    // false when nothing would move.
    if (dragging) return false;
    PriceScale ps = getPriceScale();
    MWInstrument instr = getViewModel().getInstrument();
    double maxVal = ps.getTop();
    double minVal = ps.getBottom();

    ChartBar lastBar = timeScale.getLastBar();
    if (lastBar == null) return false;

    BarData data = getViewModel().getBarData();
    BarType type = getViewModel().getBarType();
    double lastBarVal = instr.round((double) lastBar.getClose());

    double diff = (maxVal - minVal);
    List bars = timeScale.getBars();
    if (Util.isEmpty(bars)) return false;
    int start = timeScale.getFirstIndex();
    int end = timeScale.getLastIndex();
    double max = -Float.MAX_VALUE;
    double min = Float.MAX_VALUE;
    for(int i = start; i <= end; i++) {
      if (i < 0 || i >= bars.size()) continue;
      ChartBar bar = (ChartBar)bars.get(i);
      double high = instr.round((double) bar.highFor(data, type));
      double low = instr.round((double) bar.lowFor(data, type));
      if (high > max) max = high;
      if (low < min) min = low;
    }

    double newMin, newMax;
    if (lastBarVal + (diff/2) > max) {
      newMax = max;
      newMin = newMax - diff;
    }
    else if (lastBarVal - (diff/2) < min) {
      newMin = min;
      newMax = newMin + diff;
    }
    else {
      newMax = instr.round(lastBarVal + (diff/2));
      newMin = instr.round(lastBarVal - (diff/2));
    }

    if (newMin == ps.getBottom() && newMax == ps.getTop()) {
      return false;
    }
    ps.setRange(newMin, newMax);
    return true;
  }

  @Override
  public boolean updateScale() {
    if (viewModel.isScaleLocked() || dragging) return false;
    PriceScale ps = priceScale;
    ps.setPixelHeight(plotArea.getHeight());
    double minTick = ps.getTickSize();
    if (viewModel.isAutoScale())
      return fitToVisible();
    else if (viewModel.isFixedRange()) {
      double fixedSize = viewModel.getSettings().getFixedTicks();
      if (fixedSize <= 0) {
        boolean result = fitToVisible();
        viewModel.getSettings().setFixedTicks(ps.getRange()/minTick);
        return result;
      }
      if (Math.round(fixedSize) != Math.round(ps.getRange()/minTick)) {

        // Calculate the price range needed to display the number of ticks
        float prevClose = timeScale.getBars().isEmpty() ? viewModel.getTicker().getMidOrLast() : timeScale.getBars().getLast().getClose();
        if (prevClose != 0) {
          double pixelsNeeded = (fixedSize * minTick);
          double max = ps.roundToTick(prevClose + (pixelsNeeded / 2));
          return ps.setRange(ps.roundToTick(max - pixelsNeeded), max);
        }
      }
    }
    else if (viewModel.isFixedPercent()) {
      return applyPercentScale();
    }
    return false;
  }

  /**
   * An unset percent is derived from a fit. Otherwise the tick count is percent / percentBase /
   * screenRatio × pane height, and the span is that count times the tick size, centered on the
   * current mid. For example, 2 / 10 / 1 × 400 px gives 80 ticks × 0.25 = 20, so mid 100 shows 90
   * to 110.
   */
  public boolean applyPercentScale() {
    if (!viewModel.isFixedPercent()) return false;
    PriceScale ps = priceScale;
    ChartSettings props = viewModel.getSettings();

    double percent = props.getFixedPercent();

    if (percent <= 0) {
      boolean result = fitToVisible();
      props.setFixedPercent(ps.getRange() * viewModel.getScreenRatio() / ps.getPixelHeight() / ps.getTickSize());
      return result;
    }

    double normalized = percent / props.getPercentBase() / viewModel.getScreenRatio();
    double numTicks = normalized * bounds.getHeight();
    double pxPerTick = ps.getTickSize();
    double need = numTicks * pxPerTick;

    if (need == ps.getRange()) return false;

    double mid = ps.getMid();
    ps.setRange(mid - need / 2, mid + need / 2);
    props.setFixedTicks(ps.getRange() / ps.getTickSize());
    return true;
  }

  public void invalidatePaths() {
    pathsDirty = true;
  }

  @Override
  public void invalidatePaint() {
    super.invalidatePaint();
    needsRepaint = true;
  }

  private void updateBarGeometry() {
    // Line types rebuild their paths. Bar types drop the line paths, then rebuild the items when
    // stale or just lay out the existing ones again.
    BarType barType = viewModel.getBarType();
    if (barType.isLine()) {
      createLinePaths();
    } else {
      bidPath = null;
      askPath = null;
      linePath = null;
      if(barItems.isEmpty() || pathsDirty) {
        createBarItems();
      } else {
        barItems.forEach((Consumer<BarItem>) item -> item.layout());
      }
    }
  }

  /**
   * Set by invalidatePaint, zoom and shiftPriceRange, and cleared by paintBars once geometry is
   * rebuilt.
   */
  private boolean needsRepaint = true;
  /**
   * Guards against a nested doLayout call while one is running.
   */
  private boolean layingOut = false;

  @Override
  public void doLayout() {
    if (layingOut) return;
    layingOut = true;
    try {
      // leave room for the link icon
      LinkGroup linkGroup = getCanvas().getLinkGroup();
      if (linkGroup != null && linkGroup.getLink() != null) {
        instrumentLabel.setLocation(point(28,8));
      }
      else
        instrumentLabel.setLocation(point(5,8));
      instrumentLabel.layout();

      updateBarGeometry();

      double ypos = 8;
      if (isInstrumentLabelShown())
        ypos += instrumentLabel.getBounds().getMaxY();
      if (isCrossTrade())
        ypos += (crossTradeLabel.getHeight() + 8);

      // Overlay panes are discarded and rebuilt on every layout. The overlays list is updated even
      // when the graph is not showing, so layoutLabels still accounts for their heights.
      removeItemsOfType(OverlayGraph.class);
      ArrayList panes = new ArrayList<OverlayGraph>();
      for(Overlay overlay : getCanvas().getOverlays()) {
        OverlayGraph otg = new OverlayGraph(this, overlay, this);
        otg.location = point(6,ypos);
        panes.add(otg);
        otg.layout();

        ypos += otg.getHeight() + 8;
      }
      overlays = panes;

      if (isShowing()) {
        for(OverlayGraph otg : (ArrayList<OverlayGraph>) panes) {
          addItems(otg);
        }
      }

      super.doLayout();
      layoutWidgets();

      Rectangle2D lb = quotePanel.getBounds();
      double y = bounds.getHeight() - lb.getHeight() - 15;
      for(ChartWidget marker : (List<ChartWidget>)markers.reversed()) {
        if (marker.getInfo().getPosition() == Position.BOTTOM_RIGHT) {
          y -= marker.getHeight() + 4;
          break;
        }
      }
      Point2D pt = point(bounds.getWidth() - lb.getWidth() - 15, y);
      quotePanel.moveTo(pt);
      boolean wasVisible = quotePanel.isVisible();
      quotePanel.setVisible(!timeScale.isAtEnd() && !timeScale.getBars().isEmpty());
      // A change in the quote panel's visibility invalidates the graph so it is redrawn.
      if (wasVisible != quotePanel.isVisible()) invalidate();
      return;
    } finally {
      layingOut = false;
    }
  }

  void createBarItems() {
    // Builds one item per bar from firstIndex-1 through lastIndex, clamped to the series, so the
    // bar just left of the view is included. Bar types get BarShapeItem at the bar's center (x
    // plus half the bar width); others get PointItem at x. Each item receives the previous bar so
    // input values that depend on it can be computed.
    List bars = timeScale.getBars();
    if (bars.isEmpty()) return;
    ChartSettings props = viewModel.getSettings();
    int start = timeScale.getFirstIndex()-1;
    if (start >= bars.size()) start = bars.size()-1;
    boolean candle = props.getBarType().isBar();
    ChartBar prevBar = start > 0 ? (ChartBar)bars.get(start-1) : null;
    ArrayList items = new ArrayList();
    for(int i = Math.max(start, 0); i <= timeScale.getLastIndex() && i < bars.size(); i++) {
      ChartBar bar = (ChartBar)bars.get(i);
      double x = timeScale.xFor(bar.getStartTime());
      if (candle) {
        items.add(new BarShapeItem(this, bar, prevBar, bar.valueFor(props.getBarInput(), prevBar), x + timeScale.getHalfBarWidth()));
      } else {
        items.add(new PointItem(this, bar, prevBar, x));
      }
      prevBar = bar;
    }

    barItems = Collections.unmodifiableList(items);
    pathsDirty = false;

    // also need to reset chart contexts, may be rendering lines
    for(ChartContext graph : contextLayer.getAll())
      graph.reset();
  }

  private void createLinePaths() {
    // Without real spacing, bars are placed delta apart from the time scale's left edge plus half
    // a bar width.
    double delta = timeScale.getBarSpacing();
    Rectangle2D xRect = timeScale.getBounds();
    double curX = xRect.getX() + timeScale.getHalfBarWidth();

    ChartViewModel vm = getViewModel();
    ChartSettings props = vm.getSettings();
    BarType type = props.getBarType();
    BarInput input = props.getBarInput();
    List bars = timeScale.getBars();
    if (Util.isEmpty(bars)) return;
    int start = timeScale.getFirstIndex();
    int end = timeScale.getLastIndex();
    boolean useRealCoords = props.isRealSpacing();

    // The bid/ask branch draws one point per bar from max(start,0) through end; null bars are
    // logged with a stack dump and skipped.
    if (vm.getBarSize().isBidAsk()) {
      fillPath = null;
      Path2D bidPath = null;
      Path2D askPath = null;

      linePath = null;
      for(int i = start < 0 ? 0 : start; i <= end; i++) {
        BidAskBar bar = (BidAskBar)bars.get(i);
        if (bar == null) {
          Util.dumpStack();
          continue;
        }
        double x;
        if (useRealCoords)
          x = timeScale.xFor(bar.getStartTime());
        else
          x = curX + ((i - start) * delta);
        double y1 = yFor(bar.getBid());
        double y2 = yFor(bar.getAsk());

        if (bidPath == null) {
          bidPath = new Path2D.Double();
          bidPath.moveTo(x, y1);
          askPath = new Path2D.Double();
          askPath.moveTo(x, y2);
        } else {
          bidPath.lineTo(x, y1);
          if (askPath != null)
            askPath.lineTo(x, y2);
        }
      }
      this.bidPath = bidPath;
      this.askPath = askPath;
      pathsDirty = false;
      return;
    }
    askPath = null;
    bidPath = null;

    boolean square = type.isSquare();
    Path2D.Double path = new Path2D.Double();
    Path2D.Double fill = null;

    if (Util.isAnyOf(type, new Object[]{BarType.LINE_FILL, BarType.LINE_GRADIENT, BarType.SQUARE_LINE_FILL, BarType.SQUARE_LINE_GRADIENT}))
      fill = new Path2D.Double();

    Rectangle2D bnds = getContentBounds();
    double maxX = 0;
    // The line runs from one bar before the view to one after, clamped to the series, so it
    // continues to the edges. For example, start 10, end 50 and 51 bars give from 9 and to 50.
    int from = start - 1;
    if (from < 0)
      from = 0;
    if (from >= bars.size())
      from = bars.size()-1;

    int to = end + 1;
    if (to >= bars.size())
      to = bars.size()-1;

    double prevPrice = 0f;
    double max = bnds.getMaxY();
    ChartBar prevBar = from < 1 ? null : (ChartBar)bars.get(from - 1);

    boolean first = true;
    for(int i = from; i <= to; i++) {
      ChartBar bar = (ChartBar)bars.get(i);
      if (bar == null) continue;

      if (useRealCoords)
        maxX = timeScale.xFor(bar.getStartTime());
      else
        maxX = curX + ((i - start) * delta);

      float val = bar.valueFor(input, prevBar);
      prevBar = bar;

      double price = yFor(val);
      // Smaller y is higher on screen, so max ends up holding the topmost point; it is stored as
      // lineTop for the gradient.
      if (price < max)
        max = price;

      if (first) {
        if (fill != null) {
          fill.moveTo(maxX, bnds.getMaxY());
          fill.lineTo(maxX, price);
        }
        path.moveTo(maxX, price);
        first = false;
      } else {
        if (fill != null) {
          if (square) {
            fill.lineTo(maxX, prevPrice);
          }
          fill.lineTo(maxX, price);
        }
        // Square types first draw a horizontal step at the previous y, then the vertical move to
        // the new price.
        if (square)   // square, create steps
          path.lineTo(maxX, prevPrice);

        path.lineTo(maxX, price);
      }
      prevPrice = price;
    }

    if (fill != null) {
      fill.lineTo(maxX, bnds.getMaxY());
      fill.closePath();
    }
    lineTop = max;
    fillPath = fill;
    linePath = path;
    lineBottom = bnds.getMaxY();

    pathsDirty = false;

    // The value label follows the series' last bar, not the last visible one. Its text is relaid
    // out only when it changes.
    if (!Util.isEmpty(bars)) {
      ChartBar last = (ChartBar)bars.get(bars.size() - 1);
      double price = last.valueFor(input, bars.size() > 1 ? (ChartBar)bars.get(bars.size() - 2) : null);
      double y = yFor(price);
      double xx = timeScale.xFor(last.getStartTime());

      String label = "";
      MWInstrument instr = viewModel.getInstrument();
      if (instr != null) {
        switch (props.getLineLabel()) {
          case NONE:
            label = "";
            break;
          case PRICE:
            label = instr.formatValue(price);
            break;
          case SYMBOL:
            label = instr.getSymbolDisplay();
            break;
        }
      }

      if (!Util.isEqual(label, lastValueLabel.getText())) {
        lastValueLabel.setText(label);
        lastValueLabel.layout();
      }
      lastValueLabel.setLocation(point(xx+7, y - lastValueLabel.getHeight()/2));
    }
  }

  public double getPriceRangeFor(List bars, int start, int end) {
    // Empty lists return the scale's default range. If the clamped range holds no bars, 0 to 100
    // ticks is used before calcRange.
    if (bars.isEmpty()) return priceScale.getDefaultRange();
    double min = Double.MAX_VALUE;
    double max = -Double.MAX_VALUE;
    if (start < 0)
      start = 0;
    if (end >= bars.size())
      end = bars.size()-1;

    for(int i = start; i <= end; i++) {
      ChartBar bar =(ChartBar) bars.get(i);
      if (bar.getHigh() > max)
        max = bar.getHigh();
      if (bar.getLow() < min)
        min = bar.getLow();
    }
    if (min == Double.MAX_VALUE || max == -Double.MAX_VALUE) {
      min = 0;
      max = 100 * priceScale.getTickSize();
    }
    return priceScale.calcRange(min, max);
  }

  public BarItem getBarItemAt(long date) {
    // Maps a time to a bar item index through findBarIndex; a time outside the items returns null.
    if (barItems.isEmpty()) return null;
    int index = findBarIndex(date);
    if (index >= 0 && index < barItems.size()) return (BarItem)barItems.get(index);
    return null;
  }

  public BarItem getBarItem(long time) { return getBarItemAt(time); }

  public double getY(double price) { return yFor(price); }

  public double getX(long time) { return timeScale.xFor(time); }

  public ChartPanel getPanel() { return viewModel.getChart(); }

  public ChartSettings getSettings() { return viewModel.getSettings(); }

  public List getBarItems() {
    return barItems;
  }

  public List getBarItemsBetween(long start, long end) {
    // Times before the first item clamp to index 0, and times after the last item clamp to the
    // final index. Only when both ends fall outside is the result empty.
    if (barItems.isEmpty()) return Collections.emptyList();

    int first = findBarIndex(start);
    int last = findBarIndex(end);

    if (first < 0 && last < 0)
      return Collections.emptyList();

    if (first < 0) first = 0;
    if (last < 0 || last >= barItems.size()) last = barItems.size() - 1;

    List list = new ArrayList();
    for(int i = first; i <= last; i++)
      list.add(barItems.get(i));
    return list;
  }

  private int findBarIndex(long time) {
    // -1 means the time is outside all items. Other negative results encode a gap: -(left+2)
    // decodes back to left; for example, -5 becomes index 3. A time past that item's end maps to
    // the next index; otherwise the index is interpolated by the bar's duration, using long
    // division.
    int index = indexOf(barItems, time);
    if (index >= 0) return index;
    if (index == -1) return -1;
    index = -index - 2;
    BarItem item = (BarItem)barItems.get(index);

    if (time > item.getBar().getEndTime())
      return index + 1;

    // interpolate index
    long size = item.getBar().getEndTime() - item.getBar().getStartTime();
    if (size <= 0)
      return index;

    return (int)(index + (time - item.getBar().getStartTime()) / size);
  }

  private static int indexOf(List items, long date) {
    // Returns -1 unless the date lies between the first item's start and the last item's end.
    if (Util.isEmpty(items)) return -1;
    BarItem first = (BarItem)items.get(0);
    BarItem last = (BarItem)items.get(items.size()-1);
    if (date < first.getBar().getStartTime())
      return -1;
    if (date > last.getBar().getEndTime())
      return -1;
    return search(items, date, 0,items.size()-1);
  }

  /**
   * Binary search on bar time. Both ends are tested first, and -(left + 2) is returned once they
   * are adjacent and neither contains the date, i.e. the date falls in the gap after item left.
   */
  private static int search(List items, long date, int left, int right) {
    BarItem leftItem = (BarItem)items.get(left);
    BarItem rightItem = (BarItem)items.get(right);
    if (leftItem.getBar().contains(date))
      return left;
    if (rightItem.getBar().contains(date))
      return right;

    if (right - left <= 1)
      return -(left + 2);

    // The midpoint stays as one end of the next call, so the recursion narrows down to an adjacent
    // pair.
    int index = left + (((right - left) / 2)) ;
    if (index >= items.size())
      index = items.size()-1;
    BarItem mid = (BarItem)items.get(index);
    if (mid.getBar().contains(date)) return index;

    if (date < mid.getBar().getStartTime()) {
      return search(items, date, left, index);
    } else {
      return search(items, date, index, right);
    }
  }

  public List getBarItemsIn(Rectangle2D rect) {
    // Linear scan; every item whose bounds touch the rectangle is returned, in bar order.
    ArrayList ret = new ArrayList();
    for(BarItem item : (List<BarItem>)barItems) {
      if (item.getBounds().intersects(rect))
        ret.add(item);
    }
    return ret;
  }

  public void updateWidgets() {
    // Destroys every ChartWidget in the widget layer and rebuilds the list from settings. Widgets
    // whose type does not support the chart's instrument are skipped.
    for(GraphItem item : widgetLayer.getAll()) {
      if (item instanceof ChartWidget) {
        widgetLayer.remove(item);
        item.destroy();
      }
    }
    markers.clear();

    for(WidgetInfo data : viewModel.getSettings().getWidgets()) {
      if (!data.getType().supports(viewModel.getInstrument())) continue;
      ChartWidget marker = new ChartWidget(data, this);
      widgetLayer.add(marker);
      markers.add(marker);
    }
    layoutWidgets();
    invalidate();
  }

  public boolean handleLabelClick(Point2D pt) {
    // Clicks on the instrument label open the instrument or bar size menu
    if (!instrumentLabel.contains(pt)) return false;

    // Instrument text fills the left part of the label and the bar size text fills the right part.
    // A click left of the label's x plus the instrument text width opens the instrument menu; for
    // example, label x 5 and width 80 gives any x below 85. Menus open at the label's bottom
    // corner, converted to screen coordinates.
    DisplaySettings settings = Prefs.getDisplaySettings();
    if (settings.isShowInstrument()) {
      int labelWidth = UIUtil.stringWidth(getInstrumentText(), instrumentLabel.getStyle().getFont());
      if (pt.getX() < instrumentLabel.getBounds().getX() + labelWidth) {
        Point2D punchPoint = instrumentLabel.getBottomLeft();
        new InstrumentMenu(this).show(getCanvas().getNode().localToScreen(punchPoint.getX(), punchPoint.getY() + getTopOffset()));
        return true;
      }
    }
    if (settings.isShowBarSize()) {
      int labelWidth = UIUtil.stringWidth(viewModel.getBarSize()+"", instrumentLabel.getStyle().getFont());
      if (pt.getX() > instrumentLabel.getBounds().getMaxX() - labelWidth) {
        Point2D punchPoint = instrumentLabel.getBottomRight();
        new BarSizeMenu(this).show(getCanvas().getNode().localToScreen(punchPoint.getX() - labelWidth, punchPoint.getY() + getTopOffset()));
        return true;
      }
    }
    return false;
  }

  String getInstrumentText() {
    // Builds the instrument title from the configured format, falling back to the display symbol.
    MWInstrument instr = viewModel.getInstrument();
    String ret = "";
    DisplaySettings settings = Prefs.getDisplaySettings();
    if (instr == null) return "";

    switch (settings.getTitleFormat()) {
      case DESC: {
        ret = instr.getDescription();
        break;
      }
      case TITLE: {
        ret = instr.getTitle();
        break;
      }
      case SYMBOL: {
        ret = instr.getSymbolDisplay();
        break;
      }
      case SYMBOL_TITLE: {
        ret = instr.getSymbolDisplay();
        if (!Util.isBlank(instr.getTitle()))
          ret += " - " + instr.getTitle();
        break;
      }
      case SYMBOL_DESC: {
        ret = instr.getSymbolDisplay();
        if (!Util.isBlank(instr.getDescription()))
          ret += " - " + instr.getDescription();
        break;
      }
      default: {
        ret = instr.getSymbolDisplay();
        break;
      }
    }
    boolean showExchange = settings.isShowExchange();
    // The exchange suffix is forced on when more than one instrument shares the symbol.
    if (!showExchange && MWInstrument.hasMultiple(instr.getSymbol()))
      showExchange = true;

    if (showExchange && !Util.isBlank(instr.getExchange())) {
      ret += ":" + instr.getExchange();
      // For IB, show the currency when several instruments with this symbol share the exchange
      if (instr.isIB() && MWInstrument.hasMultiple(instr.getSymbol())) {
        int dupes = 0;
        List<MWInstrument> all = MWInstrument.getAll(instr.getSymbol());
        for(MWInstrument inst : all) {
          if (Util.isEqual(inst.getExchange(), instr.getExchange())) {
            dupes++;
          }
        }
        // The currency is appended after "|" only when more than one instrument with this symbol
        // uses the same exchange and the currency is not USD.
        if (dupes > 1 && !Util.isEqual(instr.getCurrency(), "USD")) {
          ret += "|" + instr.getCurrency();
        }
      }
    }
    return ret;
  }

  public String getLabelText() {

    ChartViewModel vm = getViewModel();
    if (vm == null) return "";
    MWInstrument instr = viewModel.getInstrument();
    ChartSettings props = viewModel.getSettings();
    String ret = "";
    DisplaySettings settings = Prefs.getDisplaySettings();

    if (instr != null && settings.isShowInstrument()) {
      ret += getInstrumentText();
      if(vm.getBarType().requiresInput()) {
        ret = ret + " (" + props.getBarInput()+ ")";
      }
    }
    if(instr != null && settings.isShowContinuous() && instr.isFuture() && instr.getRollMethod(vm.getRollSettings()) != RollMethod.NONE) {
      ret = ret + " (" + getLabel("LBL_CONTINUOUS") + ")";
    }
    if (settings.isShowAnalysis() && getAnalysisContext() != null) {
      Analysis analysis = getCanvas().getAnalyses().getCurrent();
      // The analysis name is skipped when blank, or when it is the primary analysis and the
      // display settings hide the primary one.
      if (!Util.isBlank(analysis.getName()) && (!analysis.isPrimary() || !Prefs.getDisplaySettings().isHidePrimaryAnalysis())) {
        ret += " (" + analysis.getName() + ")";
      }
    }
    if (settings.isShowBarSize()) {
      if (!Util.isBlank(ret))
        ret += " - ";
      ret += props.getBarSizeText();
    }
    return ret;
  }

  @Override
  protected boolean showsAlert(Alert alert) {
    // Anything the superclass shows is accepted. Otherwise the alert must be for a related
    // instrument, be in the same replay mode, and be global.
    if (super.showsAlert(alert)) return true;
    if (!MWInstrument.isRelated(alert.getInstrument(), viewModel.getInstrument())) return false;

    if (alert.isReplay() != isReplay()) return false;
    return alert.isGlobal();
  }

  @Override
  protected boolean showsHistory(AlertHistory alert) {
    // The related-instrument check runs before the superclass, so unrelated history is never
    // shown. Entries with graph id 0 are accepted.
    if (!MWInstrument.isRelated(alert.getInstrument(), viewModel.getInstrument())) return false;
    if (super.showsHistory(alert)) return true;
    if (alert.isReplay() != isReplay()) return false;
    return alert.getGraphId() == 0;
  }

  private void layoutWidgets() {
    // build left side
    Rectangle2D bounds = this.bounds;
    double width = 6;
    if (isInstrumentLabelShown())
      width = instrumentLabel.getBounds().getMaxX() + 6;
    else if (isCrossTrade())
      width = crossTradeLabel.getWidth() + 16;

    if (legend.isVisible())
      width = legend.getBounds().getMaxX() + 5;

    double powHeight = 5;
    for(ChartWidget marker : (List<ChartWidget>)markers) {
      if (marker.getInfo().getPosition() != Position.TOP_LEFT) continue;
      marker.moveTo(point(width, powHeight));
      marker.layout();
      width += marker.getWidth();
    }

    width = bounds.getX() + 2;
    double height = bounds.getHeight() - 7;
    ChartPanel panel = viewModel.getChartPanel();
    List graphs = panel.getGraphs();
    // The bottom-most graph of the panel keeps its bottom widgets above the panel footer.
    if (graphs.getLast() == this)
      height -= panel.getFooter().getHeight() + 2;
    for(ChartWidget marker : (List<ChartWidget>)markers) {
      if (marker.getInfo().getPosition() != Position.BOTTOM_LEFT) continue;
      marker.layout();
      marker.moveTo(point(width, height - marker.getHeight()));
      width += marker.getWidth();
    }

    height = 5;
    width = bounds.getMaxX() - 2;
    for(ChartWidget marker : (List<ChartWidget>)markers.reversed()) {
      if (marker.getInfo().getPosition() != Position.TOP_RIGHT) continue;
      marker.layout();
      width -= marker.getWidth();
      marker.moveTo(point(width,height));
    }

    height = bounds.getHeight() - 7;
    width = bounds.getMaxX() - 2;
    for(ChartWidget marker : (List<ChartWidget>)markers.reversed()) {
      if (marker.getInfo().getPosition() != Position.BOTTOM_RIGHT) continue;
      marker.layout();
      width -= marker.getWidth();
      marker.moveTo(point(width,height - marker.getHeight()));
    }
  }

  // Methods for drawing the watermark on the chart
  long cachedWatermarkTime = 0;
  private String cachedWatermarkText = null;

  @Override
  protected void paintWatermarkText(FXGraphics2D g) {
    ChartViewModel vm = getViewModel();
    if (vm == null || vm.getSettings().isWatermarkHidden()) return;

    DisplaySettings settings = Prefs.getDisplaySettings();
    if (!settings.isShowWatermarkText()) return;

    String watermark = getWatermarkText();
    FontInfo font = settings.getWatermarkFont();
    g.setFont(font.getFont());
    FontMetrics metrics = g.getFontMetrics();
    int textWidth = (int)font.getWidth(watermark);
    int textHeight = metrics.getAscent();

    Color fontColor = font.getColor();
    if (fontColor == null)
      fontColor = FontSettings.getDefaultStyle().getTextColor();
    // Pure black or white text is swapped to whichever contrasts with the theme: white on dark,
    // black on light.
    if (fontColor.equals(StdColors.BLACK) || fontColor.equals(StdColors.WHITE))
      fontColor = viewModel.getTheme().isDark() ? StdColors.WHITE : StdColors.BLACK;
    g.setColor(fontColor);

    Rectangle2D bounds = getGraphBounds();
    double top = settings.getWatermarkTop() + 1;
    double bottom = bounds.getHeight() - textHeight - 1.0 - settings.getWatermarkBottom();
    double left = settings.getWatermarkLeft();
    double right = bounds.getWidth() - textWidth - 3.0 - settings.getWatermarkRight();
    double middleX = (bounds.getWidth() / 2) - (textWidth / 2);
    double middleY = (bounds.getHeight() / 2) - (textHeight / 2);

    double x = left;
    double y = top;

    switch (settings.getWatermarkTextLocation()) {
      case BOTTOM_LEFT: {
        // BOTTOM_LEFT text is kept at least 32 px plus the text height above the bottom.
        double limit = bounds.getHeight() - textHeight - 32d;
        y = bottom;

        if(y > limit) {
          y = bounds.getMaxY() - textHeight - 32d;
        }
        break;
      }
      case BOTTOM_MIDDLE: {
        x = middleX;
        y = bottom;
        break;
      }
      case BOTTOM_RIGHT: {
        x = right;
        y = bottom;
        break;
      }
      case CENTER_LEFT: {
        y = middleY;
        break;
      }
      case CENTER: {
        x = middleX;
        y = middleY;
        break;
      }
      case CENTER_RIGHT: {
        x = right;
        y = middleY;
        break;
      }
      case TOP_LEFT: {
        // TOP_LEFT text moves below the instrument label when that label has text.
        if (!Util.isBlank(instrumentLabel.getText()))
          y += instrumentLabel.getHeight() + 5;
        break;
      }
      case TOP_MIDDLE: {
        x = middleX;
        break;
      }
      case TOP_RIGHT: {
        x = right;
        break;
      }
    }

    g.drawText(watermark, x, (y + textHeight));
  }

  private String getWatermarkText() {
    // The cached text is reused for up to one hour, so date tokens can lag by at most that long.
    if (cachedWatermarkText != null && System.currentTimeMillis() - cachedWatermarkTime < 60 * 60 * 1000) {
      return cachedWatermarkText;
    }

    ChartViewModel vm = getViewModel();
    String pattern = Prefs.getDisplaySettings().getWatermarkText();
    Calendar cal = Util.getCalendar(vm.getTimeZone());
    Date date = new Date(DataService.currentTime());
    // Replaces the year, day, month name and month number tokens in the pattern, using dates in
    // the view's time zone.
    cachedWatermarkText = Util.replace(pattern, "[YYYY]", "" + Util.getYear(cal, date));
    cachedWatermarkText = Util.replace(cachedWatermarkText, "[DD]", "" + Util.getDay(cal, date));
    cachedWatermarkText = Util.replace(cachedWatermarkText, "[MMM]", "" + Util.getMonthName(cal, date));
    cachedWatermarkText = Util.replace(cachedWatermarkText, "[MM]", "" + (Util.getMonth(cal, date) + 1));

    cachedWatermarkTime = System.currentTimeMillis();
    return cachedWatermarkText;
  }
}
