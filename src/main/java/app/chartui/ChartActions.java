/*
 * Builds and registers every command of one chart container: toolbar controls, menu handlers,
 * settings toggles, and enable checks driven by the current selection. The constructor binds
 * chartSettings to graphProperty and dataSettings to chartProperty. The synthetic properties built
 * over them therefore follow whichever graph and chart a caller puts into those two properties.
 * Most handlers look up their target when they run, through resolveActiveGraph, which falls back
 * to the chart's graph when the held panel is gone. Once registration is done, each action state
 * and toolbar choice gets a listener that hands keyboard focus back to the graph after a short
 * delay. Config changes add tool-group and custom-order actions, and selection events from graphs
 * are passed on to an optional listener.
 */
package app.chartui;

import actions.ActionKey;
import actions.ActionManager;
import actions.ManagedAction;
import bars.Bar;
import chart.ChartInstance;
import chartapi.ChartHandle;
import commands.ComponentPredicate;
import commands.ComponentStateProperty;
import commands.GraphCommands;
import commands.GraphPredicate;
import commands.GraphStateProperty;
import commands.SelectionEnabledProperty;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.util.SyntheticBooleanProperty;
import com.melsanex.common.ui.util.SyntheticObjectProperty;
import com.melsanex.common.util.Destroyable;
import com.melsanex.platform.common.ChartCommands;
import com.melsanex.platform.common.ChartLinker;
import com.melsanex.platform.common.ConfigListener;
import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Enums.ChartLink;
import com.melsanex.platform.common.Enums.ConfigOption;
import com.melsanex.platform.common.Enums.TimeRatio;
import com.melsanex.platform.common.Enums.TimeSpan;
import com.melsanex.platform.common.Enums.WaveRatio;
import com.melsanex.platform.common.Enums.WaveType;
import com.melsanex.platform.common.Features;
import com.melsanex.platform.common.PlatformConfig;
import com.melsanex.platform.databean.Alert;
import com.melsanex.platform.databean.CustomOrder;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.ToolGroup;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.BaseInfo;
import com.melsanex.platform.ui.draw.figure.component.general.LineComponent;
import com.melsanex.platform.ui.draw.figure.component.general.MarkerComponent;
import com.melsanex.platform.ui.draw.graph.ChartPanel;
import com.melsanex.platform.ui.draw.graph.GraphListener;
import com.melsanex.platform.ui.draw.graph.GraphView;
import com.melsanex.platform.ui.draw.graph.PriceGraph;
import com.melsanex.platform.ui.draw.graph.TimeAxis;
import com.melsanex.platform.ui.draw.settings.SettingsDialog;
import dataio.ExportDataDialog;
import dataio.ImportDataDialog;
import dataio.ImportTickDataDialog;
import dialogs.ManageAnalysesDialog;
import dialogs.ObjectViewer;
import dialogs.RenameAnalysisDialog;
import dialogs.SaveAsDialog;
import model.ComponentSettings;
import model.EditHistory;
import com.melsanex.platform.ui.draw.figure.component.ComponentRenderer;
import items.GraphItem;
import render.ItemRenderer;
import trading.AlertLine;
import trading.OrderLine;
import wave.PriceRatioLine;
import wave.TimeRatioLine;
import wave.Wave;
import wave.WaveCommands;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;

/**
 * Implements Destroyable so destroy() can drop the config registration, ConfigListener so
 * updated() can add actions when tool groups or custom orders change, and GraphListener so graph
 * selection events can be passed on to setGraphListener's delegate.
 */
public class ChartActions implements Destroyable, ConfigListener, GraphListener {
  static final int MAX_COMPARE_SLOTS = 4;

  /**
   * Holds the active ChartInstance; handlers cast its value to that type. This class never sets
   * it: callers reach it through getChartProperty, and dataSettings is bound to it.
   */
  private ObjectProperty chartProperty = new SimpleObjectProperty();
  /**
   * Only read when the link-chart toolbar button is built, which receives whether a target was set
   * at that moment; later changes do not reach a button that already exists.
   */
  private ObjectProperty linkTarget = new SimpleObjectProperty();
  /**
   * Holds the active ChartPanel. chartSettings is bound to it, and most buttons and enable or
   * state properties take it to follow the graph that is current at any time.
   */
  private ObjectProperty graphProperty = new SimpleObjectProperty();
  /**
   * Bound to graphProperty in the constructor, so it cannot be set directly; per-graph toggles
   * such as SEMI_LOG and SHOW_GRID are built over it.
   */
  private ObjectProperty chartSettings = new SimpleObjectProperty();
  /**
   * Bound to chartProperty in the constructor; the per-chart toggles (alerts, orders, trades, side
   * panels) and the bar-data button are built over it rather than over the graph.
   */
  private ObjectProperty dataSettings = new SimpleObjectProperty();
  /**
   * The quick search control writes its pick here; the listener registered in the constructor
   * applies an MWInstrument value to the active chart.
   */
  private ObjectProperty searchQuery = new SimpleObjectProperty();
  /**
   * Seeded once from the platform setting "autoScale" and changed only through setAutoScale; the
   * AUTO_SCALE toggle uses its own synthetic property over chartSettings and is not tied to this
   * field.
   */
  private BooleanProperty autoScale = new SimpleBooleanProperty(isSettingEnabled("autoScale"));
  /**
   * Starts at the preference's default mode and holds an ActionKey, as getSelectedMode's cast
   * shows.
   */
  private ObjectProperty selectedModeProperty = new SimpleObjectProperty(PlatformConfig.getPreferences().getDefaultMode());
  /**
   * Holds the tool name as a String, null meaning no tool; all the tool-chooser buttons and
   * tool-group buttons share this one property.
   */
  private ObjectProperty selectedToolProperty = new SimpleObjectProperty(null);

  /**
   * Replaced in the constructor by a synthetic property over chartSettings, so the choice follows
   * the active graph.
   */
  private ObjectProperty barSizeProperty = new SimpleObjectProperty();
  /**
   * Stays a plain property; its listener pushes each non-null TimeSpan to the graph resolved at
   * that moment.
   */
  private ObjectProperty timeSpanProperty = new SimpleObjectProperty();

  /**
   * Like barSizeProperty, these are replaced in the constructor by synthetic properties over
   * chartSettings, before anything outside can read them.
   */
  private ObjectProperty barTypeProperty = new SimpleObjectProperty();
  private ObjectProperty dataModeProperty = new SimpleObjectProperty();
  private BooleanProperty scaleFromDom = new SimpleBooleanProperty(false);

  /**
   * Static so the autoScale field initializer can call it while the instance is still being built.
   */
  private static boolean isSettingEnabled(String name) {
    return PlatformConfig.getSettings().is(name);
  }

  /**
   * Assigned each time the TB_QUICK_SEARCH control factory runs, so it holds the most recently
   * created field and stays null until one is built.
   */
  private QuickSearchField quickSearch;
  private ChartActionManager actionManager;
  /**
   * Single optional delegate for itemSelected and objectSelected; null means events are dropped.
   */
  private GraphListener graphListener;
  private ChartContainer context;
  /**
   * Order matters here: setChartActions(this) runs before any registration, the bindings exist
   * before synthetic properties are built over them, and the focus listeners are attached only
   * after every action is registered, since that loop sees only the actions present at that point.
   */
  public ChartActions(ChartContainer context) {
    this.context = context;
    this.actionManager = context.getActionManager();
    this.actionManager.setChartActions(this);
    chartSettings.bind(graphProperty);
    dataSettings.bind(chartProperty);
    // Each of these four replaces the field's initial instance with a view over chartSettings
    // keyed by a setting name, so switching graphProperty switches what they read and write.
    barSizeProperty = new SyntheticObjectProperty(chartSettings, "barSize");
    barTypeProperty = new SyntheticObjectProperty(chartSettings, "barType");
    dataModeProperty = new SyntheticObjectProperty(chartSettings, "dataMode");
    scaleFromDom = new SyntheticBooleanProperty(chartSettings, "scaleFromDOM");

    dataSettings.addListener((obs, oldValue, newValue) -> {
    });
    // Moves a chosen bar size to the front of the recent list, removing any earlier copy first:
    // recent [5m, 1h, 1d] and a pick of 1h give [1h, 5m, 1d]. A null value, as when no graph is
    // set, is ignored.
    barSizeProperty.addListener((obs, oldValue, newValue) -> {
      BarSize bs = (BarSize) newValue;
      if (bs != null) {
        // The list returned by getRecentBarSizes is edited in place; no other store step follows.
        List<BarSize> barSizes = PlatformConfig.getRecentBarSizes();
        barSizes.remove(bs);
        barSizes.add(0, bs);
        ChartInstance chart = (ChartInstance) ChartActions.this.chartProperty.get();
        if (chart != null) {
          ChartLink link = chart.getChartLink();
          // Only a chart whose link has bar-size linking on passes the new size to
          // ChartLinker.linkBarSize along with its graph.
          if (link != null && link.isLinkBarSize()) {
            ChartLinker.linkBarSize(chart.getGraph(), bs, true);
          }
        }
      }
    });

    // Nothing happens when no graph resolves or the value is null, so clearing the property never
    // clears the graph's span.
    timeSpanProperty.addListener((obs, oldValue, newValue) -> {
      ChartPanel cp = ChartActions.this.resolveActiveGraph();
      TimeSpan ts = (TimeSpan)newValue;
      if (cp != null && ts != null) cp.setTimeSpan(ts);
    });

    // Crosshair, scroll lock and study lock are bound to global preferences and are therefore
    // shared by every chart; the remaining toggles here are per graph through chartSettings.
    actionManager.addToggle(Action.SHOW_CROSS_HAIR, PlatformConfig.getPreferences().crossHairProperty());
    actionManager.addToggle(Action.AUTO_SCALE, new SyntheticBooleanProperty(chartSettings, "autoScale"));
    actionManager.addToggle(Action.LOCK_SCROLL, PlatformConfig.getPreferences().lockScrollProperty());
    actionManager.addToggle(Action.LOCK_STUDIES, PlatformConfig.getPreferences().lockStudiesProperty());
    actionManager.addToggle(Action.LOCK_COMPONENTS, new SyntheticBooleanProperty(chartSettings, "lockComponents"));
    actionManager.addToggle(Action.GROUP_STUDIES, new SyntheticBooleanProperty(chartSettings, "groupStudies"));

    // A symbol picked in the quick search opens on the active chart.
    searchQuery.addListener((o, ov, nv) -> {
      // The pattern match lets only MWInstrument values through; any other value, or a pick made
      // while no chart is set, is ignored.
      if (nv instanceof MWInstrument i && chartProperty.get() != null) ((ChartInstance) chartProperty.get()).instrumentProperty().set(i);
    });
    // The factory ignores its Node argument and builds a new field over the shared searchQuery,
    // keeping a reference for focusActiveGraph.
    actionManager.addControl(Action.TB_QUICK_SEARCH, (Node n) -> quickSearch = new QuickSearchField(searchQuery, false), null);
    actionManager.addControl(Action.STUDY_CHOOSER, (Node n) -> new ToolBarToggle(graphProperty), null);
    actionManager.addControl(Action.STUDY_EDITOR, (Node n) -> new StudyEditorButton(graphProperty), null);
    actionManager.addControl(Action.OPEN_ANALYSIS, (Node n) -> new OpenAnalysisButton(graphProperty), null);
    actionManager.addControl(Action.APPLY_TEMPLATE, (Node n) -> new ApplyTemplateButton(graphProperty), null);
    // Opens the same settings dialog as CHART_SETTINGS, but on the bar settings tab.
    actionManager.addHandler(Action.BAR_SETTINGS, e -> SettingsDialog.showTab(ChartActions.this.resolveActiveGraph(), "TAB_BAR_SETTINGS"));
    actionManager.addHandler(Action.CHART_SETTINGS, e -> SettingsDialog.show(ChartActions.this.resolveActiveGraph()));
    // The dialog is modal. After a non-cancelled close, it turns the chosen date into an index
    // within the graph's data series, and the graph scrolls to that index.
    actionManager.addHandler(Action.GOTO_DATE, e -> {
      ChartPanel gp = ChartActions.this.resolveActiveGraph();
      if (gp == null) return;
      GotoDateDialog diag = new GotoDateDialog();
      diag.showAndWait();
      if (diag.isCancelled()) return;
      int index = diag.getIndex(gp.getViewModel().getDataSeries());
      gp.gotoIndex(index);
    });
    actionManager.addHandler(Action.SHIFT_PRESENT, e -> {
      ChartPanel gp = ChartActions.this.resolveActiveGraph();
      if (gp == null) return;
      gp.shiftToPresent();
    });
    actionManager.addControl(Action.TIME_SPAN, (Node n) -> new TimeSpanButton(graphProperty), null);
    // NEW_ANALYSIS, NEW_UNTITLED and ADD_DRAWINGS call straight into the chart held in
    // chartProperty, so they need one to be set.
    actionManager.addHandler(Action.NEW_ANALYSIS, e -> {
      ChartInstance ci = (ChartInstance) ChartActions.this.getChartProperty().get();
      ci.newAnalysis();
    });

    actionManager.addHandler(Action.NEW_UNTITLED, e -> {
      ChartInstance ci = (ChartInstance) ChartActions.this.getChartProperty().get();
      ci.newUntitled();
    });
    actionManager.addHandler(Action.ADD_DRAWINGS, e -> {
      ChartInstance ci = (ChartInstance) ChartActions.this.getChartProperty().get();
      ci.addDrawings();
    });
    // Opens a non-modal dialog for the chart held in chartProperty.
    actionManager.addHandler(Action.MANAGE_ANALYSES, e -> {
      ChartInstance ci = (ChartInstance) ChartActions.this.chartProperty.get();
      ManageAnalysesDialog dlg = new ManageAnalysesDialog(ci);
      dlg.show();
    });

    // Toolbar actions
    actionManager.addControl(Action.CHANGE_INTERVAL, (Node n) -> new IntervalButton(barSizeProperty, timeSpanProperty), null);
    // Unlike the bar type and data mode buttons, this one edits a "barData" setting over
    // dataSettings, that is per chart rather than per graph.
    actionManager.addControl(Action.TB_BAR_DATA, (Node n) -> new BarDataButton(new SyntheticObjectProperty(dataSettings, "barData")), null);

    actionManager.addControl(Action.TB_CHOOSE_BAR_TYPE, (Node n) -> new BarTypeButton(barTypeProperty), null);
    actionManager.addControl(Action.TB_CHOOSE_DATA_MODE, (Node n) -> new DataModeButton(dataModeProperty), null);
    // Each tool chooser shares selectedToolProperty, so a tool picked in one button is the
    // selection seen by all the others.
    actionManager.addControl(Action.TB_CHOOSE_TOOL, (Node n) -> new ToolButton(selectedToolProperty, graphProperty), null);
    actionManager.addControl(Action.TB_CHOOSE_COMMENTARY_TOOL, (Node n) -> new CommentaryToolButton(selectedToolProperty, graphProperty), null);
    actionManager.addControl(Action.TB_CHOOSE_EW_TOOL, (Node n) -> new WaveToolButton(selectedToolProperty, graphProperty), null);
    actionManager.addControl(Action.TB_CHOOSE_EW_MARKER_TOOL, (Node n) -> new WaveMarkerToolButton(selectedToolProperty, graphProperty), null);
    actionManager.addControl(Action.TB_CHOOSE_FIB_TOOL, (Node n) -> new FibToolButton(selectedToolProperty, graphProperty), null);
    actionManager.addControl(Action.TB_CHOOSE_HARMONIC_TOOL, (Node n) -> new HarmonicToolButton(selectedToolProperty, graphProperty), null);
    actionManager.addControl(Action.TB_CHOOSE_MARKER_TOOL, (Node n) -> new MarkerToolButton(selectedToolProperty, graphProperty), null);
    actionManager.addControl(Action.TB_CHOOSE_REGRESSION_TOOL, (Node n) -> new RegressionToolButton(selectedToolProperty, graphProperty), null);

    // linkTarget is sampled when the button is created; the button gets the link model from the
    // container.
    actionManager.addControl(Action.TB_LINK_CHART, (Node n) -> {
      return new LinkChartButton(context.getLinkModel(), linkTarget.get()!=null);
    }, null);

    // Enabled only while the active graph's "modified" setting is true, so an unchanged analysis
    // cannot be saved.
    actionManager.addEnabledHandler(Action.SAVE, new SyntheticBooleanProperty(chartSettings, "modified"), e -> {
      ChartPanel cp = ChartActions.this.resolveActiveGraph();
      ChartCommands.save(cp);
    });

    // resolveActiveGraph can still return a destroyed panel or null when no chart is found, so the
    // same three checks are repeated here and the handler logs and stops.
    actionManager.addHandler(Action.SAVE_AS, e -> {
      ChartPanel cp = ChartActions.this.resolveActiveGraph();
      if (cp == null || cp.isDestroyed() || cp.getEditHistory() == null) {
        CommonUtil.LOG.warning("ChartContexgt::saveAs active graph is null or destroyed:");
        return;
      }
      SaveAsDialog dlg = new SaveAsDialog(cp);
      dlg.show();
    });

    // Guarded by the same null, destroyed and edit-history checks as SAVE_AS before the graph goes
    // back to its default tool.
    actionManager.addHandler(Action.REVERT_TO_DEFAULT_TOOL, e -> {
      ChartPanel cp = ChartActions.this.resolveActiveGraph();
      if (cp == null || cp.isDestroyed() || cp.getEditHistory() == null) {
        CommonUtil.LOG.warning("ChartContexgt::saveAs active graph is null or destroyed:");
        return;
      }
      cp.revertToDefaultTool();
    });

    // The dialog is given whatever resolveActiveGraph returns, with no further check.
    actionManager.addHandler(Action.RENAME_ANALYSIS, e -> {
      RenameAnalysisDialog dlg = new RenameAnalysisDialog(ChartActions.this.resolveActiveGraph());
      dlg.show();
    });
    // Enabled from the graph's "canUndo" setting. The undo step runs between suspend() and
    // resume() on the same history object, so the history is paused while it replays.
    actionManager.addEnabledHandler(Action.UNDO, new SyntheticBooleanProperty(chartSettings, "canUndo"), e -> {
      ChartPanel cp = ChartActions.this.resolveActiveGraph();
      EditHistory hist = cp.getEditHistory();
      hist.suspend();
      hist.undo();
      hist.resume();
    });
    // Mirrors UNDO with "canRedo" and redo(), under the same suspend and resume bracket.
    actionManager.addEnabledHandler(Action.REDO, new SyntheticBooleanProperty(chartSettings, "canRedo"), e -> {
      ChartPanel cp = ChartActions.this.resolveActiveGraph();
      EditHistory hist = cp.getEditHistory();
      hist.suspend();
      hist.redo();
      hist.resume();
    });
    // Registers UNDO and REDO under the group name UNDO_REDO.
    actionManager.addGroup("UNDO_REDO", Action.UNDO, Action.REDO);

    // Enabled while the graph has any selected item; copies the selected renderers through
    // GraphCommands.duplicate.
    addGraphAction(Action.DUPLICATE, (graph) -> !CommonUtil.isEmpty(graph.getSelectedItems()), (graph) -> GraphCommands.duplicate(graph.getSelectedRenderers()));
    // DELETE_ALL and the select-all handlers below read graphProperty directly, so unlike
    // resolveActiveGraph they get no fallback to the chart's graph.
    actionManager.addHandler(Action.DELETE_ALL, e -> GraphCommands.deleteAll((ChartPanel) ChartActions.this.getGraphProperty().get()));

    actionManager.addHandler(Action.SELECT_ALL, e -> GraphCommands.selectAll((ChartPanel) ChartActions.this.getGraphProperty().get()));
    actionManager.addHandler(Action.SELECT_ALL_COMMENTARY, e -> GraphCommands.selectAllCommentary((ChartPanel) ChartActions.this.getGraphProperty().get()));
    // Selection by component class: line components, waves and marker components each have their
    // own action.
    actionManager.addHandler(Action.SELECT_ALL_LINES, e -> GraphCommands.selectAllOfType((ChartPanel) ChartActions.this.getGraphProperty().get(), LineComponent.class));
    actionManager.addHandler(Action.SELECT_ALL_WAVES, e -> GraphCommands.selectAllOfType((ChartPanel) ChartActions.this.getGraphProperty().get(), Wave.class));
    actionManager.addHandler(Action.SELECT_ALL_MARKERS, e -> GraphCommands.selectAllOfType((ChartPanel) ChartActions.this.getGraphProperty().get(), MarkerComponent.class));

    // Alert, order, trade and panel toggles live on dataSettings and so apply to the whole chart;
    // the analysis, commentary and scale toggles use chartSettings and apply per graph.
    actionManager.addToggle(Action.SHOW_ALERTS, new SyntheticBooleanProperty(dataSettings, "showAlerts"));
    actionManager.addToggle(Action.SHOW_ALERT_HISTORY, new SyntheticBooleanProperty(dataSettings, "showAlertHistory"));
    actionManager.addToggle(Action.SHOW_ANALYSIS, new SyntheticBooleanProperty(chartSettings, "showAnalysis"));
    actionManager.addToggle(Action.SHOW_COMMENTARY, new SyntheticBooleanProperty(chartSettings, "showCommentary"));
    actionManager.addToggle(Action.SHOW_TREND_LINES, new SyntheticBooleanProperty(chartSettings, "showTrendLines"));
    actionManager.addToggle(Action.SHOW_STUDIES, new SyntheticBooleanProperty(chartSettings, "showStudies"));
    actionManager.addToggle(Action.SEMI_LOG, new SyntheticBooleanProperty(chartSettings, "semiLog"));
    actionManager.addToggle(Action.SHOW_RANGE_OUTLINE, new SyntheticBooleanProperty(chartSettings, "rangeOutline"));
    actionManager.addHandler(Action.AUTO_ANALYZE, e -> WaveCommands.autoAnalyze(ChartActions.this.resolveActiveGraph()));
    actionManager.addToggle(Action.SHOW_ORDERS, new SyntheticBooleanProperty(dataSettings, "showOrders"));
    actionManager.addToggle(Action.SHOW_TRADES, new SyntheticBooleanProperty(dataSettings, "showTrades"));
    actionManager.addToggle(Action.SHOW_POSITIONS, new SyntheticBooleanProperty(dataSettings, "showPositions"));
    actionManager.addToggle(Action.SHOW_DOM_PANEL, new SyntheticBooleanProperty(dataSettings, "showDOMPanel"));
    actionManager.addToggle(Action.SHOW_ORDER_BOOK, new SyntheticBooleanProperty(dataSettings, "showOrderBook"));
    actionManager.addToggle(Action.SHOW_TS_PANEL, new SyntheticBooleanProperty(dataSettings, "showTSPanel"));
    actionManager.addToggle(Action.SHOW_TRADE_PANEL, new SyntheticBooleanProperty(dataSettings, "showTradePanel"));
    actionManager.addToggle(Action.SHOW_NEWS_PANEL, new SyntheticBooleanProperty(dataSettings, "showNewsPanel"));
    actionManager.addToggle(Action.SHOW_BAR_SIZE_SELECTOR, new SyntheticBooleanProperty(dataSettings, "showBS"));
    actionManager.addToggle(Action.SHOW_BIRDS_EYE_VIEW, new SyntheticBooleanProperty(dataSettings, "bev"));
    // Opens the object viewer on graphProperty's current panel, with no fallback.
    actionManager.addHandler(Action.SHOW_OBJECT_VIEWER, e -> ObjectViewer.open((ChartPanel)ChartActions.this.getGraphProperty().get()));

    // Style buttons take graphProperty so they act on whatever graph is active when used.
    actionManager.addControl(Action.SET_FILL_COLOR, (Node n) -> new FillColorButton(graphProperty), null);
    actionManager.addControl(Action.SET_TEXT_COLOR, (Node n) -> new TextColorButton(graphProperty), null);
    actionManager.addControl(Action.SET_LINE_COLOR, (Node n) -> new LineColorButton(graphProperty), null);
    actionManager.addControl(Action.SET_LINE_DASH, (Node n) -> new LineDashButton(graphProperty), null);
    actionManager.addControl(Action.SET_LINE_WIDTH, (Node n) -> new LineWidthButton(graphProperty), null);
    actionManager.addControl(Action.CHANGE_FONT, (Node n) -> new FontButton(graphProperty), null);
    // Enabled when GraphCommands.canChangeFont accepts the graph; each selected renderer's
    // settings grow or shrink by one font step.
    addGraphAction(Action.INCREASE_FONT, g -> GraphCommands.canChangeFont(g), (graph) -> GraphCommands.applyToAll(graph.getSelectedRenderers(), gc -> gc.getSettings().increaseFontSize()));
    addGraphAction(Action.DECREASE_FONT, g -> GraphCommands.canChangeFont(g), (graph) -> GraphCommands.applyToAll(graph.getSelectedRenderers(), gc -> gc.getSettings().decreaseFontSize()));
    // These text toggles flip a per-component setting on every selected renderer; see
    // addToggleAction.
    addToggleAction(Action.BOLD, "bold");
    addToggleAction(Action.ITALIC, "italic");
    addToggleAction(Action.UNDERLINE, "underline");
    addToggleAction(Action.TXT_LEFT_JUSTIFY, "textAlignLeft");
    addToggleAction(Action.TXT_HCENTER, "textAlignHCenter");
    addToggleAction(Action.TXT_RIGHT_JUSTIFY, "textAlignRight");
    // Registers the three alignment toggles under the group name TEXT_ALIGN.
    this.actionManager.addGroup("TEXT_ALIGN", Action.TXT_LEFT_JUSTIFY, Action.TXT_HCENTER, Action.TXT_RIGHT_JUSTIFY);
    // Each selected renderer is reordered within its owner's component list, identified by its
    // settings object.
    addGraphAction(Action.MOVE_FRONT, (graph) -> !CommonUtil.isEmpty(graph.getSelectedItems()), (graph) -> GraphCommands.applyToAll(graph.getSelectedRenderers(), gc -> gc.getOwner().getComponents().moveToFront(gc.getSettings())));
    addGraphAction(Action.MOVE_BACK, (graph) -> !CommonUtil.isEmpty(graph.getSelectedItems()), (graph) -> GraphCommands.applyToAll(graph.getSelectedRenderers(), gc -> gc.getOwner().getComponents().moveToBack(gc.getSettings())));

    // The import and export dialogs receive the chart held in chartProperty, not the resolved
    // graph.
    actionManager.addHandler(Action.IMPORT_DATA, e -> {
      ImportDataDialog id = new ImportDataDialog((ChartInstance)ChartActions.this.chartProperty.get());
      id.show();
    });
    actionManager.addHandler(Action.IMPORT_TICK_DATA, e -> {
      ImportTickDataDialog ti = new ImportTickDataDialog((ChartInstance)ChartActions.this.chartProperty.get());
      ti.show();
    });


    actionManager.addHandler(Action.EXPORT_DATA, e -> {
      ExportDataDialog ed = new ExportDataDialog((ChartInstance)ChartActions.this.chartProperty.get());
      ed.show();
    });

    actionManager.addHandler(Action.EXPORT_ANALYSIS, e -> GraphCommands.exportAnalysis(ChartActions.this.resolveActiveGraph()));

    actionManager.addToggle(Action.SHOW_CURSOR_DATA, new SyntheticBooleanProperty(chartSettings, "cursorData"));

    actionManager.addToggle(Action.SHOW_HIDDEN_COMPONENTS, new SyntheticBooleanProperty(chartSettings, "hiddenComponents"));
    // No enable property is given. The checked state is computed from the current graph through
    // GraphCommands.isVolumeVisible, while the handler toggles volume on the resolved graph.
    actionManager.addToggleHandler(Action.SHOW_VOLUME, null, new GraphStateProperty(graphProperty, (ChartPanel gp) -> GraphCommands.isVolumeVisible(gp)), e -> GraphCommands.toggleVolume(ChartActions.this.resolveActiveGraph()));

    actionManager.addHandler(Action.INCREASE_HIDE_BELOW, e -> WaveCommands.increaseHideBelow(ChartActions.this.resolveActiveGraph()));

    actionManager.addHandler(Action.DECREASE_HIDE_BELOW, e -> WaveCommands.decreaseHideBelow(ChartActions.this.resolveActiveGraph()));
    actionManager.addHandler(Action.RESET_SPACE, e -> {
      ChartPanel cp = ChartActions.this.resolveActiveGraph();
      if (cp != null) cp.resetSpace();
    });
    // Resets spacing first, then rescales and returns the view to the present with auto scale on.
    actionManager.addHandler(Action.RESET_CHART_SCALE, e -> {
      ChartPanel cp = ChartActions.this.resolveActiveGraph();
      if (cp == null) return;
      cp.resetSpace();
      // offset stays 0 unless the time axis is at the present with bars. In that case it is the pixel gap
      // between the end of the last bar and the right edge of the price graph, so the rescale
      // keeps that gap. Example: bounds maxX 900 and a last bar ending at x 860 give offset 40.
      double offset = 0;
      TimeAxis timeAxis = cp.getTimeAxis();
      if (timeAxis.isAtPresent() && !timeAxis.getBars().isEmpty()) {
        PriceGraph pg = cp.getPriceGraph();
        offset = pg.getBounds().getMaxX() - timeAxis.timeToX(((Bar) timeAxis.getBars().getLast()).getEndTime());
      }
      // The rescale result is read with get() inside the try, so any exception there is printed
      // and the steps after still run.
      try {
        boolean gapFlag = PlatformConfig.getSettings().getGapFlag();
        cp.rescale(gapFlag, timeAxis.getBarSpacing(), offset).get();
      } catch (Exception e1) {
        e1.printStackTrace();
      }
      // Auto scale is switched on only after the rescale, and shiftToPresent comes last, so the
      // view ends at the newest bar.
      cp.getViewModel().setAutoScale(true);
      cp.shiftToPresent();
    });
    // The whole clear runs through UIUtil.runAsync, and the graph is resolved inside that task, so
    // it is looked up when the task runs rather than when the action fires.
    actionManager.addHandler(Action.CLEAR_DATA, e -> UIUtil.runAsync(() -> GraphCommands.clearData(ChartActions.this.resolveActiveGraph())));
    actionManager.addToggle(Action.EXTENDED_DATA, new SyntheticBooleanProperty(chartSettings, "extendedData"));
    actionManager.addHandler(Action.SNAP_WAVE_POINTS, e -> WaveCommands.snapWavePoints(ChartActions.this.resolveActiveGraph()));

    // Saving an image needs a graph whose node is attached to a scene; otherwise an error is shown
    // using the two message keys, and the graph is resolved again for the save itself.
    actionManager.addHandler(Action.SAVE_AS_IMAGE, e -> {
      ChartPanel cp = ChartActions.this.resolveActiveGraph();
      if (cp == null || cp.getNode().getScene() == null) {
        context.showError("TITLE_SELECT_ACTIVE_GRAPH", "MSG_SELECT_ACTIVE_GRAPH");
        return;
      }
      GraphCommands.saveAsImage(ChartActions.this.resolveActiveGraph());
    });

    // Creates an alert on the price graph with the price argument 0.0.
    actionManager.addHandler(Action.CREATE_ALERT, e -> {
      ChartPanel cp = ChartActions.this.resolveActiveGraph();
      if (cp != null) ChartCommands.createAlert(cp.getPriceGraph(), 0.0);
    });
    actionManager.addHandler(Action.CANCEL_ALERTS, e -> ChartCommands.cancelAlerts(ChartActions.this.resolveActiveGraph()));

    // Enabled while the graph's zoomProperty is true, and restores the graph's stored zoom.
    addGraphAction(Action.ZOOM_OUT, (gp) -> { return gp.zoomProperty().get(); }, (gp) -> {
      System.err.println("restoring zoom state");
      gp.restoreZoom();
    });

    actionManager.addHandler(Action.PRINT, e -> GraphCommands.print(ChartActions.this.resolveActiveGraph()));
    actionManager.addToggle(Action.SHOW_GRID, new SyntheticBooleanProperty(chartSettings, "showGrid"));

    // Enabled with any selection, and deletes only the selected items.
    addGraphAction(Action.DELETE, (graph) -> !CommonUtil.isEmpty(graph.getSelectedItems()), (graph) -> GraphCommands.deleteSelected(graph));

    // addSelectionAction tests each selected component. Here both the alerts feature and a
    // ComponentRenderer that supports alerts are needed, and each matching renderer gets its own
    // alert.
    addSelectionAction(Action.CREATE_COMPONENT_ALERT,
        (graph, gc) -> (Features.isAlertsEnabled() && gc instanceof ComponentRenderer && ((ComponentRenderer) gc).supportsAlerts()),
        (gc) -> GraphCommands.createAlert((ComponentRenderer) gc));
    // FLIP and VFLIP are enabled by each component's own canFlip or canFlipVertical check and
    // apply the flip to every selected renderer.
    addSelectionAction(Action.FLIP, (graph, gc) -> (gc.canFlip()), (gc) -> gc.flip());
    addSelectionAction(Action.VFLIP, (graph, gc) -> (gc.canFlipVertical()), (gc) -> gc.flipVertical());
    // Enabled when wave ratios are on and at least one selected renderer passes canIncreaseDegree;
    // the command then receives every selected renderer, not only the ones that passed.
    addGraphAction(Action.INCREASE_DEGREE, (graph) -> {
      if (!Features.isWaveRatiosEnabled() || graph == null || CommonUtil.isEmpty(graph.getSelectedItems())) return false;
      for (ItemRenderer gi : graph.getSelectedRenderers())
        if (WaveCommands.canIncreaseDegree(gi)) return true;
      return false;
    }, (graph) -> WaveCommands.increaseDegree(graph.getSelectedRenderers()));
    // Same shape as INCREASE_DEGREE with canDecreaseDegree: one eligible renderer is enough to
    // enable it.
    addGraphAction(Action.DECREASE_DEGREE, (graph) -> {
      if (!Features.isWaveRatiosEnabled() || graph == null || CommonUtil.isEmpty(graph.getSelectedItems())) return false;
      for (ItemRenderer gi : graph.getSelectedRenderers())
        if (WaveCommands.canDecreaseDegree(gi)) return true;
      return false;
    }, (graph) -> WaveCommands.decreaseDegree(graph.getSelectedRenderers()));
    // Enabled when decomposition is on and any selected item is a Wave; DECOMPOSE_2_LEVELS below
    // uses the same check.
    addGraphAction(Action.DECOMPOSE_1_LEVEL, (graph) -> {
      if (!Features.isDecompositionEnabled() || graph == null || CommonUtil.isEmpty(graph.getSelectedItems())) return false;
      for (GraphItem gi : graph.getSelectedItems())
          if (gi instanceof Wave) return true;
      return false;
    }, (graph) -> WaveCommands.decomposeOneLevel(graph.getSelectedRenderers()));
    addGraphAction(Action.DECOMPOSE_2_LEVELS, (graph) -> {
      if (!Features.isDecompositionEnabled() || graph == null || CommonUtil.isEmpty(graph.getSelectedItems())) return false;
      for (GraphItem gi : graph.getSelectedItems())
          if (gi instanceof Wave) return true;
      return false;
    }, (graph) -> WaveCommands.decomposeTwoLevels(graph.getSelectedRenderers()));
    // Nine compare-template actions, given panel indexes 0 through 8.
    addCompareTemplateAction(Action.APPLY_CMP_TEMPLATE1, 0);
    addCompareTemplateAction(Action.APPLY_CMP_TEMPLATE2, 1);
    addCompareTemplateAction(Action.APPLY_CMP_TEMPLATE3, 2);
    addCompareTemplateAction(Action.APPLY_CMP_TEMPLATE4, 3);
    addCompareTemplateAction(Action.APPLY_CMP_TEMPLATE5, 4);
    addCompareTemplateAction(Action.APPLY_CMP_TEMPLATE6, 5);
    addCompareTemplateAction(Action.APPLY_CMP_TEMPLATE7, 6);
    addCompareTemplateAction(Action.APPLY_CMP_TEMPLATE8, 7);
    addCompareTemplateAction(Action.APPLY_CMP_TEMPLATE9, 8);

    // Graph component toggles

    addToggleAction(Action.EXTEND_LEFT_RIGHT, "extendLeftRight");
    // Per-component toggles; each action names the setting it flips on the selected components.
    addToggleAction(Action.HORIZONTAL, "horizontal");
    addToggleAction(Action.SHOW_INFO, "showInfo");
    addToggleAction(Action.SHOW_OUTLINE, "outline");
    addToggleAction(Action.SHOW_ANGLE, "showAngle");
    addToggleAction(Action.CIRCLE_RADIUS, "circleRadius");
    addToggleAction(Action.CIRCLE_DIAMETER, "circleDiameter");
    // Registers diameter and radius under the group name CIRCLE.
    this.actionManager.addGroup("CIRCLE", Action.CIRCLE_DIAMETER, Action.CIRCLE_RADIUS);

    addToggleAction(Action.EXTEND, "extended");
    addToggleAction(Action.EXTEND_LEFT, "extendLeft");
    addToggleAction(Action.SHOW_MIDPOINT, "showMidPoint");

    addToggleAction(Action.LOCK_FIGURE, "locked");
    addToggleAction(Action.HIDE_FIGURE, "hidden");
    addToggleAction(Action.RATIO_RETRACEMENT, "retracement");
    addToggleAction(Action.RATIO_EXTENSION, "extension");
    // Retracement and extension are grouped as RETRACE_EXT, just as GANN_FAN and RATIO_FAN are
    // grouped as FAN below.
    this.actionManager.addGroup("RETRACE_EXT", Action.RATIO_RETRACEMENT, Action.RATIO_EXTENSION);

    addToggleAction(Action.RATIO_CIRCLE, "circles");
    addToggleAction(Action.GANN_FAN, "gannFan");
    addToggleAction(Action.RATIO_FAN, "fan");
    this.actionManager.addGroup("FAN", Action.GANN_FAN, Action.RATIO_FAN);
    addToggleAction(Action.RATIO_ARC, "arcs");
    addToggleAction(Action.SHOW_LABELS, "showLabels");
    addToggleAction(Action.SHOW_GUIDES, "showGuides");
    addToggleAction(Action.SHOW_SOURCE_LINE, "showSrcLine");
    addToggleAction(Action.SHOW_SRC_LINES, "showSrcLines");
    addToggleAction(Action.SHOW_RATIO_FILL, "fillRatios");
    addToggleAction(Action.SHOW_RATIO_PRICE, "showPrice");
    addToggleAction(Action.RATIO_EXTEND_LEFT, "extendRatioLeft");
    addToggleAction(Action.RATIO_EXTEND_RIGHT, "extendRatioRight");
    // SHOW_ARROWHEAD flips the "size" setting; when that value is a BaseInfo, addToggleAction
    // flips its enabled flag instead of a Boolean.
    addToggleAction(Action.SHOW_ARROWHEAD, "size");
    addToggleAction(Action.SHOW_FILL, "fill");
    addToggleAction(Action.SHOW_MIDLINE, "middleLine");
    addToggleAction(Action.SHOW_TIME, "showTime");
    // SHOW_PRICE and SHOW_RATIO_PRICE both flip "showPrice", so they act on the same setting of
    // whatever is selected.
    addToggleAction(Action.SHOW_PRICE, "showPrice");
    addToggleAction(Action.SHOW_BARS, "showBars");
    addToggleAction(Action.SHOW_LINE, "showLine");
    addToggleAction(Action.SHOW_END, "showEnd");
    addToggleAction(Action.SHOW_RATIOS, "showRatios");
    addToggleAction(Action.SHOW_EXT_RATIOS, "showExtRatios");
    addToggleAction(Action.RATIO_START_ORIGIN, "startOrigin");
    addToggleAction(Action.CONSTRAIN_WIDTH, "constrainWidth");
    addToggleAction(Action.SET_ROUNDED, "rounded");
    addToggleAction(Action.SHOW_RATIO_GRID, "showGrid");
    addToggleAction(Action.INVERT_GRID, "invertGrid");
    addToggleAction(Action.SHOW_TOP_ARC, "showTopArc");
    addToggleAction(Action.SHOW_BOTTOM_ARC, "showBottomArc");
    addToggleAction(Action.SHOW_TOP_FAN, "showTopFan");
    addToggleAction(Action.SHOW_BOTTOM_FAN, "showBottomFan");
    addToggleAction(Action.SHOW_CROSS_GRID, "showCrossGrid");

    addToggleAction(Action.DISPLAY_SHADOW, "shadow");
    addToggleAction(Action.ANCHORED, "anchored");
    addToggleAction(Action.SHOW_CHANNEL, "channel");
    addToggleAction(Action.IGNORE_ISSUES, "ignoreIssues");
    addToggleAction(Action.SHOW_EW_LINES, "showLines");
    addToggleAction(Action.SHOW_2ND_WAVE_RANGE, "show2ndWaveRange");
    addToggleAction(Action.SHOW_4TH_WAVE_RANGE, "show4thWaveRange");
    // SHOW_HARMONIC_LINES flips "showLines" just like SHOW_EW_LINES; the two differ only in which
    // components enable them.
    addToggleAction(Action.SHOW_HARMONIC_LINES, "showLines");
    addToggleAction(Action.SHOW_HARMONIC_RANGES, "showRanges");

    // RATIO_NONE clears every ratio on the resolved graph and is the first member of the
    // EW_PRICE_RATIOS group below.
    actionManager.addHandler(Action.RATIO_NONE, e -> WaveCommands.clearAllRatios(ChartActions.this.resolveActiveGraph()));
    // Price ratios

    addWaveRatioAction(Action.RATIO_B_VS_A_ZIG_ZAG);
    // Each wave ratio action carries its WaveRatio as the action's parameter; see
    // addWaveRatioAction.
    addWaveRatioAction(Action.RATIO_C_VS_A_ZIG_ZAG);
    addWaveRatioAction(Action.RATIO_C_VS_B_ZIG_ZAG);

    addWaveRatioAction(Action.RATIO_B_VS_A_FLAT);
    addWaveRatioAction(Action.RATIO_C_VS_A_FLAT);
    addWaveRatioAction(Action.RATIO_C_VS_B_FLAT);

    addWaveRatioAction(Action.RATIO_B_VS_A_TRIANGLE);
    addWaveRatioAction(Action.RATIO_C_VS_A_TRIANGLE);
    addWaveRatioAction(Action.RATIO_D_VS_B);
    addWaveRatioAction(Action.RATIO_E_VS_C);
    addWaveRatioAction(Action.RATIO_E_VS_D);
    addWaveRatioAction(Action.RATIO_F_VS_D);
    addWaveRatioAction(Action.RATIO_G_VS_E);
    addWaveRatioAction(Action.RATIO_H_VS_F);
    addWaveRatioAction(Action.RATIO_I_VS_G);

    addWaveRatioAction(Action.RATIO_X_VS_W);
    addWaveRatioAction(Action.RATIO_X2_VS_W);
    addWaveRatioAction(Action.RATIO_Y_VS_W);
    addWaveRatioAction(Action.RATIO_Y_VS_X);
    addWaveRatioAction(Action.RATIO_Z_VS_W);

    addWaveRatioAction(Action.RATIO_2_VS_1);
    addWaveRatioAction(Action.RATIO_3_VS_1);
    addWaveRatioAction(Action.RATIO_3_VS_2);
    addWaveRatioAction(Action.RATIO_4_VS_3);
    addWaveRatioAction(Action.RATIO_4_VS_2);
    addWaveRatioAction(Action.RATIO_5_VS_3_1);
    addWaveRatioAction(Action.RATIO_5_3_VS_1);
    addWaveRatioAction(Action.RATIO_5_VS_1);
    addWaveRatioAction(Action.RATIO_5_VS_3);
    addWaveRatioAction(Action.RATIO_5_VS_4);
    addWaveRatioAction(Action.RATIO_5_VS_1_4);
    // Groups RATIO_NONE with every price ratio action under EW_PRICE_RATIOS; the cycle actions are
    // not part of it.
    this.actionManager.addGroup("EW_PRICE_RATIOS", Action.RATIO_NONE, Action.RATIO_B_VS_A_ZIG_ZAG, Action.RATIO_C_VS_A_ZIG_ZAG, Action.RATIO_C_VS_B_ZIG_ZAG, Action.RATIO_B_VS_A_FLAT,
        Action.RATIO_C_VS_A_FLAT, Action.RATIO_C_VS_B_FLAT, Action.RATIO_B_VS_A_TRIANGLE, Action.RATIO_C_VS_A_TRIANGLE, Action.RATIO_D_VS_B, Action.RATIO_E_VS_C, Action.RATIO_E_VS_D,
        Action.RATIO_F_VS_D, Action.RATIO_G_VS_E, Action.RATIO_H_VS_F, Action.RATIO_I_VS_G, Action.RATIO_X_VS_W, Action.RATIO_X2_VS_W, Action.RATIO_Y_VS_W, Action.RATIO_Y_VS_X,
        Action.RATIO_Z_VS_W, Action.RATIO_2_VS_1, Action.RATIO_3_VS_1, Action.RATIO_3_VS_2, Action.RATIO_4_VS_3, Action.RATIO_4_VS_2, Action.RATIO_5_VS_3_1, Action.RATIO_5_3_VS_1,
        Action.RATIO_5_VS_1, Action.RATIO_5_VS_3, Action.RATIO_5_VS_4, Action.RATIO_5_VS_1_4);

    // Wave cycles
    addWaveCycleAction(Action.RATIO_CYCLE_C);
    // Each cycle action carries a WaveType, and repeated presses step through that type's ratio
    // cycle; see addWaveCycleAction.
    addWaveCycleAction(Action.RATIO_CYCLE_3);
    addWaveCycleAction(Action.RATIO_CYCLE_4);
    addWaveCycleAction(Action.RATIO_CYCLE_5);
    addWaveCycleAction(Action.RATIO_CYCLE_Y);
    addWaveCycleAction(Action.RATIO_CYCLE_X);

    // Time ratios
    addTimeRatioAction(Action.TIME_TWO_VS_1);
    // Each time ratio action carries its TimeRatio as the action's parameter; see
    // addTimeRatioAction.
    addTimeRatioAction(Action.TIME_THREE_VS_1);
    addTimeRatioAction(Action.TIME_THREE_VS_1_2);
    addTimeRatioAction(Action.TIME_FOUR_VS_2);
    addTimeRatioAction(Action.TIME_FOUR_VS_3);
    addTimeRatioAction(Action.TIME_FIVE_VS_1);
    addTimeRatioAction(Action.TIME_FIVE_VS_3);
    addTimeRatioAction(Action.TIME_FIVE_VS_ALL);

    addTimeRatioAction(Action.TIME_B_VS_A_ZIG_ZAG);
    addTimeRatioAction(Action.TIME_C_VS_A_ZIG_ZAG);
    addTimeRatioAction(Action.TIME_C_VS_B_ZIG_ZAG);

    addTimeRatioAction(Action.TIME_C_VS_A_FLAT);
    addTimeRatioAction(Action.TIME_C_VS_B_FLAT);
    addTimeRatioAction(Action.TIME_B_VS_A_FLAT);

    addTimeRatioAction(Action.TIME_C_VS_A_TRIANGLE);
    addTimeRatioAction(Action.TIME_D_VS_B);
    addTimeRatioAction(Action.TIME_E_VS_C);

    addTimeRatioAction(Action.TIME_C_VS_A_B);

    addTimeRatioAction(Action.TIME_X_VS_W);
    addTimeRatioAction(Action.TIME_Y_VS_W);
    addTimeRatioAction(Action.TIME_Y_VS_X);
    addTimeRatioAction(Action.TIME_X2_VS_W);
    addTimeRatioAction(Action.TIME_Z_VS_W);

    // Time Cycles
    addTimeCycleAction(Action.TIME_CYCLE_C);
    // Each time cycle action steps through the TimeRatio cycle for its WaveType; see
    // addTimeCycleAction.
    addTimeCycleAction(Action.TIME_CYCLE_3);
    addTimeCycleAction(Action.TIME_CYCLE_4);
    addTimeCycleAction(Action.TIME_CYCLE_5);

    // Groups the time ratio actions under EW_TIME_RATIOS; the time cycle actions are left out.
    this.actionManager.addGroup("EW_TIME_RATIOS", Action.TIME_TWO_VS_1, Action.TIME_THREE_VS_1, Action.TIME_THREE_VS_1_2, Action.TIME_FOUR_VS_2, Action.TIME_FOUR_VS_3, Action.TIME_FIVE_VS_1,
        Action.TIME_FIVE_VS_3, Action.TIME_FIVE_VS_ALL, Action.TIME_B_VS_A_ZIG_ZAG, Action.TIME_C_VS_A_ZIG_ZAG, Action.TIME_C_VS_B_ZIG_ZAG, Action.TIME_C_VS_A_FLAT, Action.TIME_C_VS_B_FLAT,
        Action.TIME_B_VS_A_FLAT, Action.TIME_C_VS_A_TRIANGLE, Action.TIME_D_VS_B, Action.TIME_E_VS_C, Action.TIME_C_VS_A_B, Action.TIME_X_VS_W, Action.TIME_Y_VS_W, Action.TIME_Y_VS_X,
        Action.TIME_X2_VS_W, Action.TIME_Z_VS_W);

    // Tool groups and custom orders are read from config now; updated() calls the same methods
    // again when those options change.
    addToolGroupActions();
    addCustomOrderActions();

    // Cycles the bar type on the resolved graph's view model.
    actionManager.addHandler(Action.NEXT_BAR_TYPE, e -> {
      ChartPanel cp = ChartActions.this.resolveActiveGraph();
      if (cp != null) cp.getViewModel().cycleBarType();
    });
    // PREV_ANALYSIS and NEXT_ANALYSIS return quietly when no chart is set.
    actionManager.addHandler(Action.PREV_ANALYSIS, e -> {
      ChartInstance ci = (ChartInstance) ChartActions.this.getChartProperty().get();
      if (ci == null) return;
      ci.prevAnalysis();
    });

    actionManager.addHandler(Action.NEXT_ANALYSIS, e -> {
      ChartInstance ci = (ChartInstance) ChartActions.this.getChartProperty().get();
      if (ci == null) return;
      ci.nextAnalysis();
    });

    // REDUCE_WIDTH and EXPAND_WIDTH work on graphProperty's view model and do nothing with no
    // graph.
    actionManager.addHandler(Action.REDUCE_WIDTH, e -> {
      ChartPanel gp = (ChartPanel) ChartActions.this.getGraphProperty().get();
      if (gp == null) return;
      ChartCommands.reduceWidth(gp.getViewModel());
    });

    actionManager.addHandler(Action.EXPAND_WIDTH, e -> {
      ChartPanel gp = (ChartPanel) ChartActions.this.getGraphProperty().get();
      if (gp == null) return;
      ChartCommands.expandWidth(gp.getViewModel());
    });

    actionManager.addHandler(Action.SHOW_PNL, e -> {
      ChartPanel gp = (ChartPanel) ChartActions.this.getGraphProperty().get();
      if (gp == null) return;
    });


    // These scroll actions are enabled only when nothing is selected, leaving the move-selection
    // actions to handle a selection. One press scrolls by one bar spacing, e.g. spacing 8 gives a
    // scroll of -8 to the left.
    addGraphAction(Action.MOVE_GRAPH_LEFT, (gp) -> CommonUtil.isEmpty(gp.getSelectedItems()), (gp) -> gp.scroll(-1 * gp.getViewModel().getSpacing(), 0));
    addGraphAction(Action.MOVE_GRAPH_RIGHT, (gp) -> CommonUtil.isEmpty(gp.getSelectedItems()), (gp) -> gp.scroll(gp.getViewModel().getSpacing(), 0));
    // Scrolls a whole visible frame, visible bars times spacing: 120 bars at spacing 6 scroll by
    // 720. The handler stops if anything is selected.
    actionManager.addHandler(Action.MOVE_GRAPH_LEFT_FRAME, e -> {
      ChartPanel gp = (ChartPanel) ChartActions.this.getGraphProperty().get();
      if (gp == null || !CommonUtil.isEmpty(gp.getSelectedItems())) return;
      gp.scroll(-1 * gp.getVisibleBars() * gp.getViewModel().getSpacing(), 0);
    });
    actionManager.addHandler(Action.MOVE_GRAPH_RIGHT_FRAME, e -> {
      ChartPanel gp = (ChartPanel) ChartActions.this.getGraphProperty().get();
      if (gp == null || !CommonUtil.isEmpty(gp.getSelectedItems())) return;
      gp.scroll(gp.getVisibleBars() * gp.getViewModel().getSpacing(), 0);
      // A right scroll that reaches the present is snapped there with shiftToPresent.
      if (gp.getTimeAxis().isAtPresent()) gp.shiftToPresent();
    });

    // Zoom steps of 1 and -1 on the price graph apply only when it exists and reports canScale.
    addGraphAction(Action.INCREASE_VERTICAL_RANGE, gp -> CommonUtil.isEmpty(gp.getSelectedItems()), (gp) -> {
      PriceGraph pg = gp.getPriceGraph();
      if (pg == null || !pg.canScale()) return;
      pg.zoom(1);
    });
    addGraphAction(Action.DECREASE_VERTICAL_RANGE, gp -> CommonUtil.isEmpty(gp.getSelectedItems()), (gp) -> {
      PriceGraph pg = gp.getPriceGraph();
      if (pg == null || !pg.canScale()) return;
      pg.zoom(-1);
    });

    // Selection moves of 4 units in x; the pixel variants below use 1.
    addGraphAction(Action.MOVE_SELECTED_LEFT, (graph) -> !CommonUtil.isEmpty(graph.getSelectedItems()), (graph) -> graph.moveSelection(new Point(-4, 0)));
    addGraphAction(Action.MOVE_SELECTED_RIGHT, (graph) -> !CommonUtil.isEmpty(graph.getSelectedItems()), (graph) -> graph.moveSelection(new Point(4, 0)));
    // A single order line moves up one instrument min tick in price (min tick 0.25 gives +0.25),
    // and a single alert line moves up one increment. Any other selection, or several items, moves
    // 4 units up, since y grows downward.
    addGraphAction(Action.MOVE_SELECTED_UP, (graph) -> !CommonUtil.isEmpty(graph.getSelectedItems()), (graph) -> {
      List<GraphItem> items = graph.getSelectedItems();
      if (items.size() == 1) {
        GraphItem item = items.get(0);
        if (item instanceof OrderLine) {
          OrderLine order = (OrderLine)item;
          float inc = (float) (graph.getViewModel().getInstrument().getMinTick());
          order.moveBy(inc);
          return;
        }
        if (item instanceof AlertLine) {
          AlertLine alertItem = (AlertLine) items.get(0);
          // An alert that belongs to a component is not moved; the return still stops the generic
          // move.
          if (!alertItem.getAlert().isComponent()) {
            alertItem.setPrice(alertItem.getPrice() + alertItem.getIncrement());
          }
          return;
        }
      }
      graph.moveSelection(new Point(0, -4));
    });
    // Mirror of MOVE_SELECTED_UP: the order moves down one min tick, the alert down one increment,
    // and anything else moves 4 units down.
    addGraphAction(Action.MOVE_SELECTED_DOWN, (graph) -> !CommonUtil.isEmpty(graph.getSelectedItems()), (graph) -> {
      List<GraphItem> items = graph.getSelectedItems();
      if (items.size() == 1) {
        GraphItem item = items.get(0);
        if (item instanceof OrderLine) {
          OrderLine order = (OrderLine) item;
          float inc = (float) (graph.getViewModel().getInstrument().getMinTick());
          order.moveBy(-inc);
          return;
        }
        if (item instanceof AlertLine) {
          AlertLine alertItem = (AlertLine) items.get(0);
          if (!alertItem.getAlert().isComponent()) alertItem.setPrice(alertItem.getPrice() - alertItem.getIncrement());
          return;
        }
      }
      graph.moveSelection(new Point(0, 4));
    });
    addGraphAction(Action.MOVE_SELECTED_LEFT_PIXEL, (graph) -> !CommonUtil.isEmpty(graph.getSelectedItems()), (graph) -> graph.moveSelection(new Point(-1, 0)));
    addGraphAction(Action.MOVE_SELECTED_RIGHT_PIXEL, (graph) -> !CommonUtil.isEmpty(graph.getSelectedItems()), (graph) -> graph.moveSelection(new Point(1, 0)));
    // The fine step for a single order line is the instrument's point size, or ten min ticks when
    // that is zero or negative: point size 0 and min tick 0.01 give 0.1. A single alert line moves
    // ten increments unless it belongs to a component or a study.
    addGraphAction(Action.MOVE_SELECTED_UP_PIXEL, (graph) -> !CommonUtil.isEmpty(graph.getSelectedItems()), (graph) -> {
      List<GraphItem> items = graph.getSelectedItems();
      if (items.size() == 1) {
        GraphItem item = items.get(0);
        if (item instanceof OrderLine) {
          OrderLine order = (OrderLine)item;
          MWInstrument inst = graph.getViewModel().getInstrument();
          float inc = (float) (inst.getPointSize());
          if (inc<=0) inc = (float) inst.getMinTick() * 10;
          order.moveBy(inc);
          return;
        }
        if (item instanceof AlertLine) {
          AlertLine alertItem = (AlertLine) items.get(0);
          Alert alert = alertItem.getAlert();
          if (!alert.isComponent() && !alert.isStudy()) {
            double inc = alertItem.getIncrement();
            alertItem.setPrice(alertItem.getPrice() + inc*10);
          }
          return;
        }
      }
      graph.moveSelection(new Point(0, -1));
    });
    // Mirror of MOVE_SELECTED_UP_PIXEL with each step negated, and a 1-unit downward move for
    // everything else.
    addGraphAction(Action.MOVE_SELECTED_DOWN_PIXEL, (graph) -> !CommonUtil.isEmpty(graph.getSelectedItems()), (graph) -> {
      List<GraphItem> items = graph.getSelectedItems();
      if (items.size() == 1) {
        GraphItem item = items.get(0);
        if (item instanceof OrderLine) {
          OrderLine order = (OrderLine) item;
          MWInstrument inst = graph.getViewModel().getInstrument();
          float inc = (float) (inst.getPointSize());
          if (inc<=0) inc = (float) inst.getMinTick() * 10;
          order.moveBy(-inc);
          return;
        }
        if (item instanceof AlertLine) {
          AlertLine alertItem = (AlertLine) items.get(0);
          Alert alert = alertItem.getAlert();
          if (!alert.isComponent() && !alert.isStudy()) {
            double inc = alertItem.getIncrement();
            alertItem.setPrice(alertItem.getPrice() - inc*10);
          }
          return;
        }
      }
      graph.moveSelection(new Point(0, 1));
    });
    // Every action state registered so far gets focusListener, so toggling a setting sends focus
    // back to the graph; actions added later by updated() are not covered.
    for (ManagedAction action : this.actionManager.getActions()) {
      if (action.stateProperty() != null) {
        action.stateProperty().addListener(this.focusListener);
      }
    }
    // the toolbar controls' choices are states too
    for (ObjectProperty p : new ObjectProperty[]{barSizeProperty, timeSpanProperty, barTypeProperty, dataModeProperty}) p.addListener(this.focusListener);
    // Registered last, so config updates arrive only once all base actions exist.
    PlatformConfig.addConfigListener(this);
  }

  /**
   * Unregisters from config, then destroys the action manager; the property bindings are left as
   * they are.
   */
  @Override
  public void destroy() {
    PlatformConfig.removeConfigListener(this);
    this.actionManager.destroy();
  }

  /**
   * Adds one action per custom order, each given this instance twice as its context and listener.
   */
  private void addCustomOrderActions() {
    for (CustomOrder coi : CustomOrder.getAll()) this.actionManager.addCustomOrder(new CustomOrderAction(this, coi, this));
  }

  /**
   * Each tool group gets a ToolButton built over the shared tool selection and the active graph;
   * the lambda captures that group.
   */
  private void addToolGroupActions() {
    for (ToolGroup tg : PlatformConfig.getToolGroups())
      this.actionManager.addControl(tg, (Node n) -> new ToolButton(selectedToolProperty, graphProperty, tg), null);
  }

  /**
   * Only the TOOL_GROUPS and CUSTOM_ORDERS options cause work; every other option is ignored.
   */
  @Override
  public void updated(ConfigOption option) {
    if (option == ConfigOption.TOOL_GROUPS) addToolGroupActions();
    if (option == ConfigOption.CUSTOM_ORDERS) addCustomOrderActions();
  }

  public ChartContainer getContext() {
    return context;
  }

  /**
   * Casts chartProperty's value to ChartInstance, so any other non-null value there throws
   * ClassCastException.
   */
  public ChartHandle getChartInstance() {
    return (ChartInstance) this.getChartProperty().get();
  }

  private void addCompareTemplateAction(ActionKey action, int panelIndex) {
    this.actionManager.addHandler(action, e -> {
      ChartPanel cp = ChartActions.this.resolveActiveGraph();
      if (cp == null || CommonUtil.isEmpty(cp.getSelectedItems())) return;
    });
  }
  /**
   * Enabled when wave ratios are on and the selected item is a Wave that this ratio supports.
   * Checked when that wave's price ratio line exists and is visible. The handler toggles the ratio
   * on every selected Wave.
   */
  private void addWaveRatioAction(Action action) {
    WaveRatio param = (WaveRatio) action.getParam();
    this.actionManager.addToggleHandler(action, new SelectionEnabledProperty(graphProperty, (graph, graphItem) -> {
      if (!Features.isWaveRatiosEnabled()) return false;
      if (!(graphItem instanceof Wave)) return false;
      return param.supports((Wave) graphItem);
    }), new ComponentStateProperty(graphProperty, (graphItem) -> {
      if (!(graphItem instanceof Wave)) return false;
      PriceRatioLine r = ((Wave) graphItem).getRatios().getPriceRatio(param);
      if(r==null) return false;
      return r.isVisible();
    }), e -> {
      ChartPanel cp = ChartActions.this.resolveActiveGraph();
      if (cp == null || CommonUtil.isEmpty(cp.getSelectedItems())) return;
      for (GraphItem tgt : cp.getSelectedItems())
        if (tgt instanceof Wave) WaveCommands.toggleWaveRatio((Wave) tgt, param);
    });
  }
  /**
   * Steps a Wave through the price ratios of a cycle, storing its position with setCycleIndex.
   * With a cycle of 3 and stored index -1, the first press toggles p[0] and stores 0; the next
   * presses toggle p[1] and p[2].
   */
  private void addWaveCycleAction(Action action) {
    WaveType param = (WaveType) action.getParam();
    this.actionManager.addEnabledHandler(action, new SelectionEnabledProperty(graphProperty, (graph, graphItem) -> {
      if (!Features.isWaveRatiosEnabled()) return false;
      if (!(graphItem instanceof Wave)) return false;
      return WaveRatio.getCycle((Wave) graphItem, param) != null;
    }), e -> {
      ChartPanel cp = ChartActions.this.resolveActiveGraph();
      if (cp == null || CommonUtil.isEmpty(cp.getSelectedItems())) return;
      for (GraphItem tgt : cp.getSelectedItems())
        if (tgt instanceof Wave) {
          Wave w = (Wave) tgt;
          WaveRatio[] p = WaveRatio.getCycle(w, param);
          if (p == null) continue;
          // hadR records whether any ratio in the cycle is active before the index moves on.
          int i = w.getCycleIndex(param);
          boolean hadR = false;
          for (int j = 0; j < p.length; j++) {
            WaveRatio r = p[j];
            PriceRatioLine x = w.getRatios().getPriceRatio(r);
            if (x != null && x.isActive()) hadR = true;
          }
          i++;
          // Past the end with nothing active, all cycle ratios are cleared and the index resets to
          // -1, so the next press starts again at p[0].
          if (i >= p.length && !hadR) {
            WaveCommands.clearWaveRatios(w, p);
            w.setCycleIndex(param, -1);// Disable all...
            continue;
          }
          if (i >= p.length) i = 0;
          // Skips forward past ratios already active, wrapping at the end. With all 3 active and
          // i=0, the loop passes over each and ends back at 0, so p[0] is toggled.
          for (int j = 0; j < p.length; j++) {
            WaveRatio r = p[i];
            PriceRatioLine x = w.getRatios().getPriceRatio(r);
            if (x != null && x.isActive()) {
              i++;
              if (i >= p.length) i = 0;
            } else
              break;
          }
          WaveCommands.toggleWaveRatio(w, p[i]);
          w.setCycleIndex(param, i);
        }
    });
  }

  /**
   * Unlike price ratios, a time ratio is enabled for any selected Wave while the feature is on,
   * with no supports check on the ratio.
   */
  private void addTimeRatioAction(Action action) {
    TimeRatio param = (TimeRatio) action.getParam();
    this.actionManager.addToggleHandler(action, new SelectionEnabledProperty(graphProperty, (graph, graphItem) -> {
      if (!Features.isWaveRatiosEnabled()) return false;
      return graphItem instanceof Wave;
    }), new ComponentStateProperty(graphProperty, (graphItem) -> {
      if (!(graphItem instanceof Wave)) return false;
      TimeRatioLine r = ((Wave) graphItem).getRatios().getTimeRatio(param);
      if(r==null) return false;
      return r.isVisible();
    }), e -> {
      ChartPanel cp = ChartActions.this.resolveActiveGraph();
      if (cp == null || CommonUtil.isEmpty(cp.getSelectedItems())) return;
      for (GraphItem tgt : cp.getSelectedItems())
        if (tgt instanceof Wave) WaveCommands.toggleTimeRatio((Wave) tgt, param);
    });
  }

  /**
   * Time cycles keep no stored index: each press finds the first visible ratio c and toggles
   * p[c+1]. With a cycle of 4, nothing visible toggles p[0], p[0] visible toggles p[1], and p[3]
   * visible alone (c=3) clears the whole cycle.
   */
  private void addTimeCycleAction(Action action) {
    WaveType param = (WaveType) action.getParam();
    this.actionManager.addEnabledHandler(action, new SelectionEnabledProperty(graphProperty, (graph, graphItem) -> {
      if (!Features.isWaveRatiosEnabled()) return false;
      if (!(graphItem instanceof Wave)) return false;
      return TimeRatio.getCycle((Wave) graphItem, param) != null;
    }), e -> {
      ChartPanel cp = ChartActions.this.resolveActiveGraph();
      if (cp == null || CommonUtil.isEmpty(cp.getSelectedItems())) return;
      // This loop walks selected renderers, while the price cycle walks selected items.
      for (ItemRenderer tgt : cp.getSelectedRenderers())
        if (tgt instanceof Wave) {
          Wave w = (Wave) tgt;
          TimeRatio[] p = TimeRatio.getCycle(w, param);
          if (p == null) continue;
          int c = -1;
          for (int i = 0; i < p.length; i++) {
            TimeRatio r = p[i];
            TimeRatioLine x = w.getRatios().getTimeRatio(r);
            // A missing ratio line counts as not visible.
            if(x==null?false:x.isVisible()) {
              c = i;
              break;
            }
          }
          c++;
          if (c>=p.length)
            WaveCommands.clearTimeRatios(w, p);
          else
            WaveCommands.toggleTimeRatio(w, p[c]);
        }
    });
  }

  /**
   * Enablement tests the selected components with fc. The handler stops with no graph or an empty
   * selection, otherwise it runs the command once per selected renderer.
   */
  private void addSelectionAction(ActionKey action, ComponentPredicate fc, ComponentCommand graphAction) {
    this.actionManager.addEnabledHandler(action, new SelectionEnabledProperty(graphProperty, fc), e -> {
      ChartPanel cp = ChartActions.this.resolveActiveGraph();
      if (cp == null || CommonUtil.isEmpty(cp.getSelectedRenderers())) return;
      GraphCommands.applyToAll(cp.getSelectedRenderers(), (gc) -> graphAction.exec(gc));
    });
  }

  /**
   * Enablement is computed from graphProperty, but the command receives resolveActiveGraph's
   * result, which may be a fallback panel or null.
   */
  private void addGraphAction(ActionKey action, GraphPredicate fc, GraphCommand graphAction) {
    this.actionManager.addEnabledHandler(action, new SelectionEnabledProperty(graphProperty, fc), e -> graphAction.exec(ChartActions.this.resolveActiveGraph()));
  }

  /**
   * One state property is shared between the toggle's checked state and the handler. Each selected
   * renderer has its Boolean setting negated, or its BaseInfo's enabled flag flipped, and is then
   * applied; other value types are applied unchanged.
   */
  @SuppressWarnings("unchecked")
  private void addToggleAction(ActionKey action, String attr) {
    final ComponentStateProperty prop = new ComponentStateProperty(graphProperty, attr);
    this.actionManager.addToggleHandler(action, new SelectionEnabledProperty(graphProperty, attr), prop, e -> {
      ChartPanel cp = ChartActions.this.resolveActiveGraph();
      if (cp == null) return;
      GraphCommands.applyToAll(cp.getSelectedRenderers(), (gc) -> {
        ComponentSettings settings = gc.getSettings();
        Object old = settings.get(attr);
        if (old instanceof Boolean) {
          settings.set(attr, !CommonUtil.isTrue(old));
        } else if (old instanceof BaseInfo) {
          BaseInfo base = (BaseInfo)old;
          settings.set(attr, base.enabled(!base.isEnabled()));
        }
        settings.apply();
        // The state is set after every renderer, so with several selected it shows the last one's
        // value: bold false then true become true then false, leaving the state false.
        prop.set(settings.getBoolean(attr));
      });
    });
  }

  public ObjectProperty getLinkTarget() {
    return linkTarget;
  }
  public ObjectProperty getChartProperty() {
    return this.chartProperty;
  }
  public ObjectProperty getGraphProperty() {
    return graphProperty;
  }
  public ObjectProperty getSearchQuery() {
    return searchQuery;
  }
  public ObjectProperty getBarSizeProperty() {
    return barSizeProperty;
  }
  public ObjectProperty getTimeSpanProperty() {
    return timeSpanProperty;
  }
  /**
   * A synthetic boolean over chartSettings named scaleFromDOM, so it follows the active graph.
   */
  public BooleanProperty getScaleFromDom() {
    return scaleFromDom;
  }
  public void setSelectedMode(ActionKey action) {
    selectedModeProperty.set(action);
  }
  public ActionKey getSelectedMode() {
    return (ActionKey)selectedModeProperty.get();

  }
  public ObjectProperty getSelectedModeProperty() {
    return selectedModeProperty;
  }
  public void setSelectedTool(String tool) {
    this.selectedToolProperty.set(tool);
  }
  public String getSelectedTool() {
    return (String)this.selectedToolProperty.get();

  }
  public ObjectProperty getSelectedToolProperty() {
    return selectedToolProperty;
  }
  public void setAutoScale(boolean flag) {
    autoScale.set(flag);
  }
  public boolean isAutoScale() {
    return autoScale.get();
  }
  public BooleanProperty getAutoScaleProperty() {
    return autoScale;
  }
  public ActionManager getActionManager() {
    return actionManager;
  }
  /**
   * Adds menu items in the order given, skipping unregistered actions and actions that produce no
   * item.
   */
  public void addToMenu(Menu menu, ActionKey... actions) {
    for (int i=0; i<actions.length; i++) {
      ManagedAction da = this.actionManager.getAction(actions[i]);
      if (da==null) continue;
      MenuItem mi = da.createMenuItem(null);
      if (mi==null) continue;
      menu.getItems().add(mi);
    }
  }
  /**
   * Same as addToMenu, but fills a context menu.
   */
  public void addToContextMenu(ContextMenu menu, ActionKey... actions) {
    for (int i=0; i<actions.length; i++) {
      ManagedAction da = this.actionManager.getAction(actions[i]);
      if (da==null) continue;
      MenuItem mi = da.createMenuItem(null);
      if (mi==null) continue;
      menu.getItems().add(mi);
    }
  }
  /**
   * Like addToMenu, but also drops actions whose isAllowed() is false, and adds into any
   * observable list.
   */
  @SuppressWarnings("unchecked")
  public void addToItems(ObservableList items, ActionKey... actions) {
    for (int i=0; i<actions.length; i++) {
      ActionKey act = actions[i];
      if (act.isAllowed()) {
          ManagedAction da = this.actionManager.getAction(act);
          if (da!=null) {
            MenuItem mi = da.createMenuItem(null);
            if (mi!=null) items.add(mi);
          }
        }
    }
  }

  /**
   * Replaces any previous delegate; passing null stops forwarding.
   */
  public void setGraphListener(GraphListener listener) {
    this.graphListener = listener;
  }

  /**
   * Forwards only when a delegate is set; otherwise the event is dropped.
   */
  @Override
  public void itemSelected(GraphView gp, GraphItem comp, Point2D pt) {
    if (this.graphListener!=null) this.graphListener.itemSelected(gp,comp, pt);
  }
  @Override
  public void objectSelected(GraphView gp, Object item) {
    if (this.graphListener!=null) this.graphListener.objectSelected(gp, item);
  }

  /** Requests focus for the quick search field. */
  public void focusActiveGraph() {
      // Deferred with runLater so it runs after pending UI work, and it does nothing until a quick
      // search field has been built.
      UIUtil.runLater(() -> { if (quickSearch!=null) quickSearch.requestFocus(); });
  }

  /**
   * Uses graphProperty's panel while it is alive and has an edit history. Otherwise it takes the
   * graph of chartProperty's chart, or of the container's active chart when none is set. If
   * neither exists, the original, possibly null or destroyed, panel comes back.
   */
  private ChartPanel resolveActiveGraph() {
    ChartPanel cp = (ChartPanel) graphProperty.get();
    if ((cp == null || cp.isDestroyed() || cp.getEditHistory() == null)) {
      ChartInstance chart = (ChartInstance) chartProperty.get();
      if (chart == null) chart = context.getActiveChart();
      if (chart != null) cp = chart.getGraph();
    }
    return cp;
  }


  /**
   * Ignored while the container has no scene. After 250 ms it resolves the graph again and
   * requests focus for its node, unless focus is already on that node or inside it, or sits in a
   * TextArea.
   */
  private ChangeListener focusListener = (observable, oldValue, newValue) -> {
    if (context.getScene()==null) return;
    UIUtil.runLaterDelayed(() -> {
      ChartPanel cp = resolveActiveGraph();
      if(cp==null) return;
      Node focusOwner = context.getScene().getFocusOwner();
      if (focusOwner != cp.getNode() && !UIUtil.isDescendant(cp.getNode(), focusOwner)) {
        if (!(focusOwner instanceof TextArea)) {
          cp.getNode().requestFocus();
        }
      }
    }, 250L);
  };
}
