/*
 * Keeps one chart's instrument, account, price-axis flag and twelve named boolean data settings,
 * builds its ChartPanel, and manages named sets of drawings for the current symbol. The
 * constructor takes the instrument and account from the active DataService and mirrors every data
 * setting into the chart settings' instance map. It then reopens the set last used for the symbol.
 * Every set operation reads the store through stored(), changes the JSON and writes it back with
 * Workspace.write, while current names the set the chart shows.
 */
package chart;

import app.chartui.ChartActions;
import app.chartui.ChartContainer;
import chartapi.ChartHandle;
import links.LinkGroup;

import com.melsanex.common.MWException;
import com.melsanex.common.ui.util.QueryProperty;
import com.melsanex.platform.common.Enums.ChartLink;
import com.melsanex.platform.common.Globals;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.Analysis;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.service.DataService;
import com.melsanex.platform.ui.draw.graph.ChartPanel;
import com.melsanex.platform.ui.draw.settings.ChartSettings;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Resources;
import com.melsanex.platform.databean.Workspace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.TextInputDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One chart of the container: its instrument, account and price-axis flag, the chart's data
 * settings that the actions toggle by name, and its ChartPanel.
 */
public class ChartInstance implements ChartHandle, QueryProperty {
  private final ChartContainer container;
  private final ObjectProperty<MWInstrument> instrument = new SimpleObjectProperty<>();
  private final ObjectProperty<Account> account = new SimpleObjectProperty<>();
  private final BooleanProperty showPriceAxis = new SimpleBooleanProperty(true);
  /**
   * Holds only the twelve names set up in the constructor. getProperty returns null for any other
   * name, and applyInstanceSettings ignores it.
   */
  private final Map<String, BooleanProperty> dataSettings = new HashMap<>();
  private final ChartPanel graph;
  /**
   * The set being shown. The constructor sets it, and the set operations replace it but never
   * clear it.
   */
  private Analysis current;

  public ChartInstance(ChartContainer container) {
    this.container = container;
    DataService session = DataService.getActive();
    if (session != null) {
      // The first chart opens on the provider's default instrument and the first account
      try {
        instrument.set(session.getInstrument(session.getServiceInfo().getDefaultInstrument()));
      } catch (MWException e) {
        // A failed lookup leaves the instrument null, and construction goes on.
        container.showError("TITLE_ERROR", e.getMessage());
      }
      if (!session.getAccounts().isEmpty()) account.set(session.getAccounts().getFirst());
    }
    ChartSettings settings = Globals.getDefaultChartSettings().createChartSettings();
    for (String name : new String[] {"showAlerts", "showAlertHistory", "showOrders", "showTrades", "showPositions",
        "showDOMPanel", "showOrderBook", "showTSPanel", "showTradePanel", "showNewsPanel", "showBS", "bev"}) {
      // Each property starts false. Its listener is added before the defaults below, so setting
      // one to true also records it in the instance settings, while setting false on a property
      // that is already false fires nothing.
      BooleanProperty p = new SimpleBooleanProperty();
      // kept in the chart settings too, which hold the instance's settings by name
      p.addListener((o, ov, nv) -> settings.getInstanceSettings().put(name, nv));
      dataSettings.put(name, p);
    }
    dataSettings.get("showOrders").set(settings.isShowOrders());
    dataSettings.get("showTrades").set(settings.isShowExecutions());
    dataSettings.get("showAlerts").set(true);
    dataSettings.get("showAlertHistory").set(true);
    dataSettings.get("showPositions").set(true);
    // The graph is built only after the defaults are set, and the listeners that reach it are
    // added afterwards, so those first values never touch it.
    graph = new ChartPanel(this, settings);
    // stored() adds an empty entry for a new symbol, so getJSONObject cannot fail here. optString
    // gives null when no set has been saved.
    String last = stored().getJSONObject(symbol()).optString("last", null);
    // with no stored set the chart opens on the instrument's default (primary) set
    current = new Analysis(last == null ? Resources.getString("LBL_UNTITLED") + " 1" : last, last == null);
    // If the stored last name no longer has a set, current keeps that name but no drawings are
    // loaded.
    if (last != null) open(last);
    // Orders and trades are shown as the chart settings say; a toggle updates the markers
    dataSettings.get("showOrders").addListener((o, ov, nv) -> { settings.setShowOrders(nv); graph.getPriceGraph().onSettingsChanged(); });
    // Both alert toggles redraw the alerts. These listeners fire on any invalidation and do not
    // receive the new value.
    dataSettings.get("showAlerts").addListener(o -> graph.getDataManager().showAlerts());
    dataSettings.get("showAlertHistory").addListener(o -> graph.getDataManager().showAlerts());
    dataSettings.get("showPositions").addListener(o -> graph.getDataManager().showPosition());
    dataSettings.get("showTrades").addListener((o, ov, nv) -> { settings.setShowExecutions(nv); graph.getPriceGraph().onSettingsChanged(); });
  }

  @Override
  public Property getProperty(String name) {
    if (name.equals("barData")) return graph.getViewModel().getProperty(name);
    return dataSettings.get(name);
  }

  public ChartContainer getContainer() {
    return container;
  }

  public ChartContainer getFrame() { return container; }

  public ChartPanel getGraph() {
    return graph;
  }

  public ChartActions getChartActions() {
    return container.getChartActions();
  }

  public LinkGroup getLinkGroup() {
    return container.getLinkModel();
  }

  public ChartLink getChartLink() {
    LinkGroup group = getLinkGroup();
    return group == null ? null : group.getLink();
  }

  public MWInstrument getInstrument() {
    return instrument.get();
  }

  public ObjectProperty<MWInstrument> instrumentProperty() {
    return instrument;
  }

  public ObjectProperty<Account> accountProperty() {
    return account;
  }

  public BooleanProperty showPriceAxisProperty() {
    return showPriceAxis;
  }

  public void applyInstanceSettings(Map<String, Object> values) {
    values.forEach((name, v) -> {
      // Only Boolean values for known names are applied; anything else is skipped without an
      // error.
      if (v instanceof Boolean b && dataSettings.containsKey(name)) dataSettings.get(name).set(b);
    });
  }

  // ---- analyses: named sets of drawings per instrument, in the workspace's analyses.json
  private String symbol() {
    return getInstrument() == null ? "" : getInstrument().getSymbol();
  }

  private JSONObject stored() {
    JSONObject all = Workspace.read("analyses");
    // A new symbol gets an empty sets object, which is kept only when a caller writes the result
    // back.
    if (!all.has(symbol())) all.put(symbol(), new JSONObject().put("sets", new JSONObject()));
    return all;
  }

  private JSONObject sets(JSONObject all) {
    return all.getJSONObject(symbol()).getJSONObject("sets");
  }

  /** The stored analyses' names in order. */
  public List<String> getAnalysisNames() {
    // Uses natural String order, so capitals sort before lower case: "B" comes before "a".
    List<String> names = new ArrayList<>(sets(stored()).keySet());
    Collections.sort(names);
    return names;
  }

  public Analysis getCurrent() {
    return current;
  }

  public JSONObject analysisJSON() {
    return new JSONObject().put("name", current.getName()).put("symbol", symbol())
        .put("drawings", graph.getDrawingsJSON());
  }

  /** Stores the drawings under the current name, which is opened again at the next start. */
  public void save() {
    // Overwrites any set of the same name and records it as last. The graph's modified flag is
    // cleared only after the write.
    JSONObject all = stored();
    sets(all).put(current.getName(), graph.getDrawingsJSON());
    all.getJSONObject(symbol()).put("last", current.getName());
    Workspace.write("analyses", all);
    graph.setModified(false);
  }

  public void saveAs(String name) {
    // The previous set stays stored under its old name.
    current = new Analysis(name, false);
    save();
  }

  public void open(String name) {
    JSONArray drawings = sets(stored()).optJSONArray(name);
    // An unknown name changes nothing: current and the drawings stay as they were.
    if (drawings == null) return;
    current = new Analysis(name, false);
    graph.loadDrawings(drawings.toString());
    // The store is read again after loading, and last is recorded so the next start reopens this
    // set.
    JSONObject all = stored();
    all.getJSONObject(symbol()).put("last", name);
    Workspace.write("analyses", all);
  }

  public void rename(String name) {
    JSONObject all = stored();
    Object set = sets(all).remove(current.getName());
    // The stored drawings move to the new name and replace any set already there. A current set
    // that was never saved moves nothing. In either case save then stores the drawings on screen
    // under the new name.
    if (set != null) sets(all).put(name, set);
    Workspace.write("analyses", all);
    current = new Analysis(name, false);
    save();
  }

  public void deleteAnalysis(String name) {
    JSONObject all = stored();
    // current is left alone, so deleting the shown set stores it again at its next save.
    sets(all).remove(name);
    Workspace.write("analyses", all);
  }

  private String ask(String key, String value) {
    TextInputDialog dlg = new TextInputDialog(value);
    dlg.setHeaderText(Resources.getString(key));
    // Cancel, empty or blank input gives null; any other text comes back trimmed.
    return dlg.showAndWait().map(String::trim).filter(s -> !s.isEmpty()).orElse(null);
  }

  /** Starts an empty set of drawings under a name the user gives. */
  public void newAnalysis() {
    String name = ask("MSG_ANALYSIS_NAME", "");
    if (name != null) start(name);
  }

  public void newUntitled() {
    int n = 1;
    while (getAnalysisNames().contains(Resources.getString("LBL_UNTITLED") + " " + n)) n++;
    start(Resources.getString("LBL_UNTITLED") + " " + n);
  }

  private void start(String name) {
    current = new Analysis(name, false);
    // Clears the drawings and saves at once, so the empty set is stored and marked last. A name
    // already stored is overwritten.
    graph.loadDrawings("[]");
    save();
  }

  /** Adds the drawings of another stored analysis to the chart. */
  public void addDrawings() {
    List<String> names = getAnalysisNames();
    names.remove(current.getName());
    // When there is no other stored set, no dialog opens. Otherwise the first name in sorted order
    // is preselected.
    if (names.isEmpty()) return;
    ChoiceDialog<String> dlg = new ChoiceDialog<>(names.get(0), names);
    dlg.setHeaderText(Action.ADD_DRAWINGS.getText());
    dlg.showAndWait().ifPresent(this::addDrawings);
  }

  public void addDrawings(String name) {
    JSONArray a = graph.getDrawingsJSON();
    // Appends the other set's drawings to the ones shown; an unknown name adds none. Nothing is
    // written to the store here.
    sets(stored()).optJSONArray(name, new JSONArray()).forEach(a::put);
    graph.setDrawingsJSON(a.toString());
    graph.drawingsChanged();
  }

  public void prevAnalysis() {
    step(-1);
  }

  public void nextAnalysis() {
    step(1);
  }

  private void step(int d) {
    List<String> names = getAnalysisNames();
    if (names.isEmpty()) return;
    int i = names.indexOf(current.getName());
    // Wraps around with floorMod. With a, b, c and c shown, next opens a; with a shown, previous
    // gives -1 mod 3 = 2 and opens c. If the current name is not stored, the first name opens in
    // either direction.
    open(names.get(Math.floorMod((i < 0 ? 0 : i + d), names.size())));
  }
}
