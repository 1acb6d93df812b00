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

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * One chart of the container: its instrument, account and price-axis flag, the chart's data
 * settings that the actions toggle by name, and its ChartPanel.
 */
public class ChartInstance implements ChartHandle, QueryProperty {
  private final ChartContainer container;
  private final ObjectProperty<MWInstrument> instrument = new SimpleObjectProperty<>();
  private final ObjectProperty<Account> account = new SimpleObjectProperty<>();
  private final BooleanProperty showPriceAxis = new SimpleBooleanProperty(true);
  private final Map<String, BooleanProperty> dataSettings = new HashMap<>();
  private final ChartPanel graph;

  public ChartInstance(ChartContainer container) {
    this.container = container;
    DataService session = DataService.getActive();
    if (session != null) {
      // The first chart opens on the provider's default instrument and the first account
      try {
        instrument.set(session.getInstrument(session.getServiceInfo().getDefaultInstrument()));
      } catch (MWException e) {
        container.showError("TITLE_ERROR", e.getMessage());
      }
      if (!session.getAccounts().isEmpty()) account.set(session.getAccounts().getFirst());
    }
    ChartSettings settings = Globals.getDefaultChartSettings().createChartSettings();
    for (String name : new String[] {"showAlerts", "showAlertHistory", "showOrders", "showTrades", "showPositions",
        "showDOMPanel", "showOrderBook", "showTSPanel", "showTradePanel", "showNewsPanel", "showBS", "bev"}) {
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
    graph = new ChartPanel(this, settings);
    // Orders and trades are shown as the chart settings say; a toggle updates the markers
    dataSettings.get("showOrders").addListener((o, ov, nv) -> { settings.setShowOrders(nv); graph.getPriceGraph().onSettingsChanged(); });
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
      if (v instanceof Boolean b && dataSettings.containsKey(name)) dataSettings.get(name).set(b);
    });
  }

  /** The current analysis; analyses come with the drawings. */
  public Analysis getCurrent() {
    return null;
  }

  public void newAnalysis() {
  }

  public void newUntitled() {
  }

  public void addDrawings() {
  }

  public void prevAnalysis() {
  }

  public void nextAnalysis() {
  }
}
