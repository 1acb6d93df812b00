/*
 * Assembles a chart window as a BorderPane. One ChartInstance is created and wired into the
 * ChartActions and the LinkGroup; its graph fills the centre, with the menu bar and toolbar above
 * it. Menus are built from MENUS through addItems, which turns action names into Action keys and
 * passes them to ChartActions. Manager actions not named there are sorted into the Drawings menu
 * or the Waves ratio submenus, and custom orders are added to Trade each time it opens. The config
 * listener registered here is removed in destroy, together with the graph's link, the actions and
 * the graph.
 */
package app.chartui;

import actions.ActionKey;
import actions.ManagedAction;
import app.ui.stencil.FontsPage;
import app.ui.stencil.StencilRegistry;
import app.ui.stencil.StencilsPage;
import chart.ChartInstance;
import com.melsanex.common.util.Destroyable;
import com.melsanex.platform.common.ConfigListener;
import com.melsanex.platform.common.Enums.ConfigOption;
import com.melsanex.platform.common.PlatformConfig;
import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Resources;
import com.melsanex.platform.ui.draw.graph.ChartPanel;
import links.LinkGroup;
import prefs.PreferencesDialog;

import com.melsanex.platform.common.ShortcutStore;
import com.melsanex.platform.databean.MWInstrument;

import java.util.Arrays;
import java.util.List;
import java.util.HashSet;
import java.util.Set;

import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.ToolBar;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;

/**
 * The chart window: menu bar and toolbar built from the actions of its ChartActions, the active
 * chart in the centre.
 */
public class ChartContainer extends BorderPane implements Destroyable {
  // Menu title key, then the actions in it; "|" is a separator. Drawing attributes, wave ratios and
  // custom orders that are not named here follow in the Drawings, Waves and Trade menus.
  private static final String[][] MENUS = {
    {"TITLE_MENU_FILE", "NEW_ANALYSIS NEW_UNTITLED ADD_DRAWINGS MANAGE_ANALYSES | SAVE SAVE_AS RENAME_ANALYSIS EXPORT_ANALYSIS | PREV_ANALYSIS NEXT_ANALYSIS"
        + " | IMPORT_DATA IMPORT_TICK_DATA EXPORT_DATA CLEAR_DATA | SAVE_AS_IMAGE PRINT | SHOW_OBJECT_VIEWER"},
    {"TITLE_MENU_EDIT", "UNDO REDO | DUPLICATE DELETE DELETE_ALL | SELECT_ALL SELECT_ALL_COMMENTARY SELECT_ALL_LINES SELECT_ALL_WAVES SELECT_ALL_MARKERS"
        + " | MOVE_FRONT MOVE_BACK | MOVE_SELECTED_LEFT MOVE_SELECTED_RIGHT MOVE_SELECTED_UP MOVE_SELECTED_DOWN MOVE_SELECTED_LEFT_PIXEL"
        + " MOVE_SELECTED_RIGHT_PIXEL MOVE_SELECTED_UP_PIXEL MOVE_SELECTED_DOWN_PIXEL | REVERT_TO_DEFAULT_TOOL"},
    {"TITLE_MENU_VIEW", "SHOW_CROSS_HAIR SHOW_CURSOR_DATA SHOW_GRID SHOW_VOLUME SHOW_RANGE_OUTLINE SHOW_HIDDEN_COMPONENTS | SHOW_ANALYSIS SHOW_COMMENTARY"
        + " SHOW_TREND_LINES SHOW_STUDIES GROUP_STUDIES | SHOW_DOM_PANEL SHOW_ORDER_BOOK SHOW_TS_PANEL SHOW_TRADE_PANEL SHOW_NEWS_PANEL"
        + " SHOW_BAR_SIZE_SELECTOR SHOW_BIRDS_EYE_VIEW SHOW_PNL"},
    {"TITLE_MENU_CHART", "CHART_SETTINGS BAR_SETTINGS | NEXT_BAR_TYPE EXTENDED_DATA | AUTO_SCALE SEMI_LOG INCREASE_VERTICAL_RANGE DECREASE_VERTICAL_RANGE"
        + " RESET_CHART_SCALE | LOCK_SCROLL LOCK_STUDIES LOCK_COMPONENTS | APPLY_CMP_TEMPLATE1 APPLY_CMP_TEMPLATE2 APPLY_CMP_TEMPLATE3"
        + " APPLY_CMP_TEMPLATE4 APPLY_CMP_TEMPLATE5 APPLY_CMP_TEMPLATE6 APPLY_CMP_TEMPLATE7 APPLY_CMP_TEMPLATE8 APPLY_CMP_TEMPLATE9"},
    {"TITLE_MENU_NAVIGATE", "GOTO_DATE SHIFT_PRESENT | MOVE_GRAPH_LEFT MOVE_GRAPH_RIGHT MOVE_GRAPH_LEFT_FRAME MOVE_GRAPH_RIGHT_FRAME"
        + " | ZOOM_OUT RESET_SPACE REDUCE_WIDTH EXPAND_WIDTH"},
    {"TITLE_MENU_DRAWINGS", "INCREASE_FONT DECREASE_FONT BOLD ITALIC UNDERLINE TXT_LEFT_JUSTIFY TXT_HCENTER TXT_RIGHT_JUSTIFY | FLIP VFLIP"
        + " CREATE_COMPONENT_ALERT |"},
    {"TITLE_MENU_WAVES", "AUTO_ANALYZE SNAP_WAVE_POINTS | INCREASE_HIDE_BELOW DECREASE_HIDE_BELOW INCREASE_DEGREE DECREASE_DEGREE"
        + " DECOMPOSE_1_LEVEL DECOMPOSE_2_LEVELS |"},
    {"TITLE_MENU_TRADE", "SHOW_ORDERS SHOW_TRADES SHOW_POSITIONS SHOW_ALERTS SHOW_ALERT_HISTORY | CREATE_ALERT CANCEL_ALERTS |"}};
  /**
   * Same format as the MENUS entries; populateContextMenu adds it to a menu.
   */
  private static final String CONTEXT_MENU = "SHOW_CROSS_HAIR SHOW_CURSOR_DATA | AUTO_SCALE RESET_CHART_SCALE ZOOM_OUT | DUPLICATE DELETE"
      + " | CREATE_ALERT | CHART_SETTINGS";

  private final ChartActionManager actionManager = new ChartActionManager();
  private final LinkGroup linkModel = new LinkGroup();
  /**
   * Built from this container in the constructor; it turns action keys into the menu items.
   */
  private final ChartActions chartActions;
  /**
   * The one chart made in the constructor; the shortcut filter and destroy both use it.
   */
  private ChartInstance activeChart;
  private final ToolBar toolBar = new ToolBar();
  // The tool buttons list the stencils and the icons take the icon size, so both rebuild the toolbar.
  private final ConfigListener configListener = o -> {
    if (o == ConfigOption.COMPONENT_PANEL || o == ConfigOption.SYSTEM_FONTS) fillToolBar();
  };

  public ChartContainer() {
    chartActions = new ChartActions(this);
    ChartInstance chart = new ChartInstance(this);
    activeChart = chart;
    ChartPanel graph = chart.getGraph();
    // These are set before fillToolBar and createMenuBar run below, so the controls and items they
    // make are created with the chart already in place.
    chartActions.getChartProperty().set(chart);
    chartActions.getGraphProperty().set(graph);
    // The actions receive the graph's events.
    graph.setGraphListener(chartActions);
    // The graph joins the link group that then becomes the actions' link target; destroy removes
    // it again.
    linkModel.add(graph);
    chartActions.getLinkTarget().set(linkModel);

    fillToolBar();
    // Registered here and removed only in destroy.
    PlatformConfig.addConfigListener(configListener);
    setTop(new VBox(createMenuBar(), toolBar));
    setCenter(graph.getNode());
    // A symbol's shortcut opens that symbol on the active chart.
    addEventFilter(KeyEvent.KEY_PRESSED, e -> {
      String key = ShortcutStore.find(e);
      // Only shortcuts stored with the "SYMBOL:" prefix are handled; all other keys pass on
      // untouched.
      if (key == null || !key.startsWith("SYMBOL:")) return;
      // The text after the 7-character prefix is the symbol, so "SYMBOL:ABC" resolves "ABC".
      List<MWInstrument> found = SymbolSearchPopup.resolve(List.of(key.substring(7)));
      // The first match becomes the chart's instrument. With no match nothing changes, but the key
      // is still consumed.
      if (!found.isEmpty()) activeChart.instrumentProperty().set(found.get(0));
      // Consumed in an event filter, so the nodes below never see the key.
      e.consume();
    });
  }

  private void fillToolBar() {
    // The font style is reapplied first, so the rebuilt controls take the current size.
    setStyle(BaseDialog.fontStyle());
    // Cleared so that a rebuild does not duplicate the controls.
    toolBar.getItems().clear();
    for (ManagedAction a : actionManager.getActions()) {
      // Actions without a toolbar control return null and are skipped.
      Node control = a.createControl(this);
      // a tool button of a hidden stencil group hides itself
      if (control != null && control.isVisible()) toolBar.getItems().add(control);
    }
  }

  /** The preferences dialog with its pages; OK saves each changed page. */
  public void showPreferences() {
    PreferencesDialog d = new PreferencesDialog("TITLE_PREFERENCES");
    // Application modal, so every other window is blocked while preferences are open.
    d.initModality(Modality.APPLICATION_MODAL);
    d.addPage(new StencilsPage(d, new StencilRegistry()));
    d.addPage(new FontsPage(d));
    d.show();
  }

  /** The chart's own entries, after those of the items under the pointer. */
  public void populateContextMenu(ContextMenu menu) {
    // Groups are split by separators, and one separator goes before the first group if the menu
    // already holds items.
    addItems(menu.getItems(), CONTEXT_MENU);
  }

  private MenuBar createMenuBar() {
    MenuBar bar = new MenuBar();
    // Every token placed in a fixed menu, "|" included, so the loop below skips those actions.
    Set<String> named = new HashSet<>();
    for (String[] m : MENUS) {
      Menu menu = new Menu(Resources.getString(m[0]));
      addItems(menu.getItems(), m[1]);
      named.addAll(Arrays.asList(m[1].split(" ")));
      bar.getMenus().add(menu);
    }
    MenuItem preferences = new MenuItem(Resources.getString("LBL_PREFERENCES"));
    preferences.setOnAction(e -> showPreferences());
    // Preferences goes at the end of the first menu, File, after a separator.
    bar.getMenus().getFirst().getItems().addAll(new SeparatorMenuItem(), preferences);
    // Positions 5, 6 and 7 follow the order of MENUS: Drawings, Waves and Trade. Reordering MENUS
    // moves these.
    Menu drawings = bar.getMenus().get(5), waves = bar.getMenus().get(6), trade = bar.getMenus().get(7);
    Menu priceRatios = new Menu(Resources.getString("TITLE_MENU_PRICE_RATIOS")), timeRatios = new Menu(Resources.getString("TITLE_MENU_TIME_RATIOS"));
    waves.getItems().addAll(priceRatios, timeRatios);
    // Trade's item count before any custom orders, including the trailing separator from its final
    // "|". The showing handler keeps these items and replaces the rest.
    int fixed = trade.getItems().size();
    for (ManagedAction a : actionManager.getActions()) {
      // Only keys that are Action constants have a name here. Other keys, custom orders among
      // them, are skipped.
      String name = a.getKey() instanceof Action act ? act.name() : null;
      if (name == null || named.contains(name)) continue;
      MenuItem mi = a.createMenuItem(this);
      if (mi == null) continue;
      // Names containing _VS_ or _CYCLE_, plus RATIO_NONE, count as ratios. Those starting with
      // TIME_ go to time ratios, the other ratios to price ratios, and everything else goes to
      // Drawings.
      boolean ratio = name.contains("_VS_") || name.contains("_CYCLE_") || name.equals("RATIO_NONE");
      (!ratio ? drawings : name.startsWith("TIME_") ? timeRatios : priceRatios).getItems().add(mi);
    }
    // Custom orders can be registered again when they change, so their items are made on showing.
    trade.setOnShowing(e -> {
      // Removes everything after the fixed items, so each opening rebuilds the custom orders from
      // the current actions.
      trade.getItems().remove(fixed, trade.getItems().size());
      for (ManagedAction a : actionManager.getActions())
        if (a.getKey() instanceof CustomOrderAction) trade.getItems().add(a.createMenuItem(this));
    });
    return bar;
  }

  private void addItems(javafx.collections.ObservableList<MenuItem> items, String names) {
    // The limit of -1 keeps a trailing empty group, so a string ending in "|" leaves a separator
    // at the end. The Drawings, Waves and Trade entries rely on this before their added items.
    for (String group : names.split("\\|", -1)) {
      // A separator comes before each group unless the list is empty or already ends with one, so
      // no two separators ever meet.
      if (!items.isEmpty() && !(items.getLast() instanceof SeparatorMenuItem)) items.add(new SeparatorMenuItem());
      // Each name is turned into an Action by Action.valueOf, which throws for a name that is not
      // a constant, so the menus cannot be built with such an entry.
      if (!group.isBlank())
        chartActions.addToItems(items, Arrays.stream(group.trim().split(" ")).map(Action::valueOf).toArray(ActionKey[]::new));
    }
  }

  public ChartActionManager getActionManager() {
    return actionManager;
  }

  /**
   * Alias of getActionManager.
   */
  public ChartActionManager getActions() { return actionManager; }

  public LinkGroup getLinkModel() {
    return linkModel;
  }

  public ChartActions getChartActions() {
    return chartActions;
  }

  public ChartInstance getActiveChart() {
    return activeChart;
  }

  public void showError(String titleKey, String msgKey) {
    // Unlike BaseDialog.showError, this alert has no owner window and no window title set.
    Alert a = new Alert(Alert.AlertType.ERROR, Resources.getString(msgKey));
    a.setHeaderText(Resources.getString(titleKey));
    a.showAndWait();
  }

  @Override
  public void destroy() {
    // Undoes the constructor's registrations in turn: the config listener, the graph in the link
    // group, then the actions and the graph.
    PlatformConfig.removeConfigListener(configListener);
    linkModel.remove(activeChart.getGraph());
    chartActions.destroy();
    activeChart.getGraph().destroy();
  }
}
