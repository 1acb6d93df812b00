/*
 * Holds one session with the provider's HTTP API and turns its JSON replies into the platform's
 * beans. login must come first: it sets the host and bearer token that every request uses, loads
 * the accounts and makes this the static active session. Each trading call posts to the server,
 * and refreshTrading then reloads the orders, executions and positions of every account into the
 * shared directories. All requests go through call, which builds the URL or form body and sends it
 * synchronously. call also turns non-200 replies and I/O failures into MWException.
 */
package com.melsanex.platform.service;

import bars.ChartBar;
import com.melsanex.common.MWException;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.Execution;
import com.melsanex.platform.databean.Executions;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.databean.Position;
import com.melsanex.platform.databean.Positions;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.DataSeries;
import com.melsanex.platform.service.srvc.ServiceInfo;
import com.melsanex.platform.service.srvc.ServiceSettings;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/** The session with the data provider's server, reached over HTTP at the signed-in host. */
public class DataService
{
  /**
   * Set only by a login that got past the server call; it stays null in an offline run, which
   * TradeService and InstrumentGraph test for.
   */
  private static DataService active;
  private final ServiceInfo serviceInfo;
  private final ServiceSettings settings = new ServiceSettings();
  private final HttpClient http = HttpClient.newHttpClient();
  private String host;
  private String accessToken;
  private String username;
  private final List<Account> accounts = new ArrayList<>();
  /**
   * computeIfAbsent on the concurrent map yields one Ticker per instrument, even with callers on
   * several threads.
   */
  private final Map<MWInstrument, Ticker> tickers = new ConcurrentHashMap<>();

  public DataService(ServiceInfo serviceInfo)
  {
    this.serviceInfo = serviceInfo;
  }

  public ServiceInfo getServiceInfo()
  {
    return serviceInfo;
  }

  public ServiceSettings getSettings()
  {
    return settings;
  }

  public boolean isLoggedIn()
  {
    // A session counts as logged in only once login has read a username from the server's reply.
    return username != null;
  }

  public String getUsername()
  {
    return username;
  }

  /** The signed-in session, or null while working offline. */
  public static DataService getActive()
  {
    return active;
  }

  public List<Account> getAccounts()
  {
    return accounts;
  }

  /** Signs in to the request's host with the access token; the host becomes the stored server. */
  public boolean login(LoginRequest request, boolean allowCancel) throws MWException
  {
    // Host and token must be set before call, which builds every URL and Authorization header from
    // them.
    host = request.getHost();
    accessToken = request.getAccessToken();
    JSONObject r = (JSONObject) call("POST", "/api/login", Map.of());
    username = r.getString("username");
    for (Object a : r.getJSONArray("accounts"))
      accounts.add(new Account((JSONObject) a));
    // The server is saved only after the server accepted the login, so a failed attempt leaves the
    // stored server unchanged.
    settings.setServer(host);
    active = this;
    // Runs last because it walks the accounts loaded above; if it throws, the session is already
    // active and the server already saved.
    refreshTrading();
    return true;
  }

  /** The provider's estimate of what the order would change in its account; nothing is sent. */
  public OrderImpact getOrderImpact(MWOrder order) throws MWException
  {
    return new OrderImpact((JSONObject) call("POST", "/api/impact", form(order)));
  }

  public void sendOrder(MWOrder order) throws MWException
  {
    call("POST", "/api/orders", form(order));
    // Every order change is followed by a full reload, so the directories show the server's state;
    // this costs three GETs per account.
    refreshTrading();
  }

  public void cancelOrder(MWOrder order) throws MWException
  {
    call("POST", "/api/orders/cancel", Map.of("orderId", order.getOrderId()));
    refreshTrading();
  }

  /** Moves a working order to the price: its limit for limit types, else its stop. */
  public void modifyOrder(MWOrder order, double price) throws MWException
  {
    // The field name depends on the order. A limit-type order moves limitPrice and any other order
    // moves auxPrice, so a non-limit order moved to 101.5 sends orderId and auxPrice=101.5.
    call("POST", "/api/orders/modify", Map.of("orderId", order.getOrderId(), order.isLimitType() ? "limitPrice" : "auxPrice", price));
    refreshTrading();
  }

  /** Loads the orders, fills and positions of the accounts; the directories tell their listeners. */
  public void refreshTrading() throws MWException
  {
    List<MWOrder> orders = new ArrayList<>();
    List<Execution> executions = new ArrayList<>();
    List<Position> positions = new ArrayList<>();
    // The lists for all accounts are gathered first and handed over at the end, so listeners get
    // one complete update. An error on any account throws before any directory changes.
    for (Account a : accounts)
    {
      Map<String, String> p = Map.of("account", a.getId());
      for (Object o : (JSONArray) call("GET", "/api/orders", p))
        orders.add(new MWOrder((JSONObject) o, a, getInstrument(((JSONObject) o).getString("symbol"))));
      for (Object o : (JSONArray) call("GET", "/api/executions", p))
        executions.add(new Execution((JSONObject) o, a, getInstrument(((JSONObject) o).getString("symbol"))));
      for (Object o : (JSONArray) call("GET", "/api/positions", p))
        positions.add(new Position((JSONObject) o, a, getInstrument(((JSONObject) o).getString("symbol"))));
    }
    Positions.update(positions);
    OrderDirectory.update(orders);
    Executions.update(executions);
  }

  private static Map<String, Object> form(MWOrder o)
  {
    // Map.of rejects null values, so the account id, symbol and type must all be set on the order;
    // the HashMap copy lets the optional prices be added.
    Map<String, Object> form = new HashMap<>(Map.of("account", o.getAccount().getId(), "symbol", o.getAcctInstrument().getSymbol(),
        "side", o.isBuy() ? "BUY" : "SELL", "quantity", o.getQuantity(), "type", o.getType()));
    // NaN means the price is unset, and such a price is left out of the form rather than sent.
    if (!Double.isNaN(o.getLimitPrice())) form.put("limitPrice", o.getLimitPrice());
    if (!Double.isNaN(o.getAuxPrice())) form.put("auxPrice", o.getAuxPrice());
    return form;
  }

  /** Instruments whose symbol or description contains the text; of the type unless it is null. */
  public List<MWInstrument> searchInstruments(String text, InstrumentType type) throws MWException
  {
    // Map.of refuses null, so a null type is sent as an empty text.
    JSONArray a = (JSONArray) call("GET", "/api/instruments", Map.of("text", text, "type", type == null ? "" : type));
    List<MWInstrument> list = new ArrayList<>();
    for (Object o : a)
      list.add(MWInstrument.fromJson((JSONObject) o, serviceInfo.getName()));
    return list;
  }

  public MWInstrument getInstrument(String symbol) throws MWException
  {
    // The local lookup comes first; the server is asked only when byKey returns null.
    MWInstrument i = MWInstrument.byKey(symbol);
    if (i != null) return i;
    return MWInstrument.fromJson((JSONObject) call("GET", "/api/instrument", Map.of("symbol", symbol)), serviceInfo.getName());
  }

  public DataSeries getBars(MWInstrument instrument, BarSize barSize) throws MWException
  {
    JSONArray a = (JSONArray) call("GET", "/api/bars", Map.of("symbol", instrument.getSymbol(), "minutes", barSize.getIntervalMinutes()));
    List<ChartBar> bars = new ArrayList<>();
    for (Object o : a)
    {
      JSONObject b = (JSONObject) o;
      bars.add(new ChartBar(barSize, b.getLong("time"), b.getFloat("open"), b.getFloat("high"), b.getFloat("low"),
          b.getFloat("close"), b.getLong("volume")));
    }
    return new DataSeries(instrument, barSize, bars);
  }

  /** The instrument's one Ticker; updateQuote fills it. */
  public Ticker getTicker(MWInstrument instrument)
  {
    // Ticker::new runs only on the first request for an instrument. Later calls return the same
    // object, which updateQuote fills in place.
    return tickers.computeIfAbsent(instrument, Ticker::new);
  }

  public Ticker updateQuote(MWInstrument instrument) throws MWException
  {
    Ticker t = getTicker(instrument);
    t.update((JSONObject) call("GET", "/api/quote", Map.of("symbol", instrument.getSymbol())));
    return t;
  }

  // The provider serves price bars only, no bid/ask bar data.
  public static boolean isBarDataSupported(MWInstrument instrument)
  {
    return false;
  }

  public static boolean hasVolume(MWInstrument instrument)
  {
    // Cash instruments are the only type reported as having no volume.
    return instrument.getType() != InstrumentType.CASH;
  }

  public static long currentTime()
  {
    return System.currentTimeMillis();
  }

  /** Calls the server: a GET with query parameters, or a POST with form fields. */
  Object call(String method, String path, Map<String, ?> params) throws MWException
  {
    // Only the values are URL-encoded, not the keys. The same string becomes the query of a GET or
    // the body of a POST; for example, a symbol value of "A B" gives symbol=A+B.
    String query = params.entrySet().stream()
        .map(e -> e.getKey() + "=" + URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8))
        .collect(Collectors.joining("&"));
    boolean get = method.equals("GET");
    // A GET with no parameters gets no trailing question mark.
    HttpRequest.Builder rb = HttpRequest.newBuilder(URI.create(host + path + (get && !query.isEmpty() ? "?" + query : "")))
        .header("Authorization", "Bearer " + accessToken);
    if (!get) rb.header("Content-Type", "application/x-www-form-urlencoded");
    rb.method(method, get ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(query));
    try
    {
      HttpResponse<String> resp = http.send(rb.build(), HttpResponse.BodyHandlers.ofString());
      // The body is parsed before the status check, so that an error reply's JSON can supply the
      // message.
      Object body = new JSONTokener(resp.body()).nextValue();
      if (resp.statusCode() != 200)
        throw new MWException(((JSONObject) body).optString("error_description", "HTTP " + resp.statusCode()));
      return body;
    }
    catch (IOException e)
    {
      throw new MWException(host + ": " + e);
    }
    catch (InterruptedException e)
    {
      // Restores the interrupt flag, which InterruptedException cleared, so callers further up can
      // still see it.
      Thread.currentThread().interrupt();
      throw new MWException(e.toString());
    }
  }
}
