// Stand-in for the market-data and brokerage provider's server (sign-in page, instruments, bars, quotes, hedging accounts, orders, executions, positions with ids, order impact), used by the program and its tests; not the real service.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ProviderServer {
	static final String JSON = "application/json; charset=UTF-8", HTML = "text/html; charset=UTF-8";
	static final double DEFAULT_MARGIN = 0.25, START_CASH = 100000.0;
	static final Set<String> TYPES = Set.of("MKT", "LMT", "STP", "STPLMT", "TRAIL", "TRAILLMT");

	record Instrument(String symbol, String description, String type, String exchange, double tickSize,
			String currency, double multiplier, double marginRate) {}
	record Bar(long time, double open, double high, double low, double close, long volume) {}
	record Execution(String id, String orderId, String account, String symbol, String side, double quantity,
			double price, long time, String positionId, boolean entry, double pnl) {}
	record Resp(int status, String type, String body, String location) {}
	record Raw(String json) {}

	static class Position {
		String id, account, symbol;
		double quantity, avgPrice, realizedPnl;
	}

	static class Order {
		String orderId, account, symbol, side, type, status;
		double quantity;
		Double limitPrice, auxPrice, filledPrice;
	}

	static Position position(String account, String symbol, double quantity, double avgPrice, double realizedPnl) {
		Position p = new Position();
		p.id = "P-" + account + "-" + symbol; p.account = account; p.symbol = symbol;
		p.quantity = quantity; p.avgPrice = avgPrice; p.realizedPnl = realizedPnl;
		return p;
	}

	static class Account {
		String id, name;
		double cash = START_CASH;
		// its positions are kept under their own ids, so orders can be attached to one
		boolean hedging = true;
		Map<String, Position> positions = new LinkedHashMap<>();
		List<Order> orders = new ArrayList<>();
		List<Execution> executions = new ArrayList<>();

		// a copy of cash and positions, for pricing a trade without doing it
		Account copy() {
			Account c = new Account();
			c.id = id; c.name = name; c.cash = cash;
			positions.forEach((k, p) -> c.positions.put(k, position(p.account, p.symbol, p.quantity, p.avgPrice, p.realizedPnl)));
			return c;
		}
	}

	static class ApiError extends RuntimeException {
		final int status;
		final String code;

		ApiError(int status, String code, String description) { super(description); this.status = status; this.code = code; }
	}

	final Map<String, Instrument> instruments = new LinkedHashMap<>();
	final Map<String, List<Bar>> bars = new HashMap<>();
	final Map<String, String> tokens = new HashMap<>();             // token -> username
	final Map<String, List<Account>> users = new HashMap<>();       // username -> accounts
	final Map<String, Account> accounts = new HashMap<>();
	final Map<String, Order> orders = new HashMap<>();
	int nextAccount = 1001, nextOrder = 1, nextExecution = 1;
	// the market's clock starts back data minutes before the end of the data and steps a minute every STEP_MS
	static final long STEP_MS = 3000;
	final long started = System.currentTimeMillis();
	int back;

	public static void main(String[] args) throws Exception {
		ProviderServer server = new ProviderServer(Path.of("stubs/data"));
		server.back = args.length > 1 ? Integer.parseInt(args[1]) : 120;
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		http.createContext("/", server::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		System.out.println("ProviderServer listening on " + http.getAddress().getPort());
	}

	ProviderServer(Path dir) throws IOException {
		for (String line : Files.readAllLines(dir.resolve("instruments.csv"), UTF_8).stream().skip(1).toList()) {
			if (line.isBlank())
				continue;
			String[] f = line.split(",", -1);
			Instrument i = new Instrument(f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim(), Double.parseDouble(f[4]),
					f[5].trim(), Double.parseDouble(f[6]), Double.parseDouble(f[7]));
			instruments.put(i.symbol().toUpperCase(Locale.ROOT), i);
			Path file = dir.resolve(i.symbol() + ".csv");
			List<Bar> list = new ArrayList<>();
			long t = 0;
			// a line with a time alone starts a session; its 1-minute bars follow, a minute apart
			for (String row : Files.exists(file) ? Files.readAllLines(file, UTF_8).stream().skip(1).toList() : List.<String>of()) {
				String[] v = row.trim().split(",");
				if (v.length == 1)
					t = Long.parseLong(v[0]);
				else {
					list.add(new Bar(t, Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2]),
							Double.parseDouble(v[3]), Long.parseLong(v[4])));
					t += 60000;
				}
			}
			bars.put(i.symbol(), list);
		}
	}

	void handle(HttpExchange ex) throws IOException {
		Resp r;
		try {
			Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
			if (ex.getRequestMethod().equals("POST"))
				p.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
			String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			synchronized (this) {
				r = route(route, auth, p);
			}
		} catch (ApiError e) {
			r = new Resp(e.status, JSON, obj("error", e.code, "error_description", e.getMessage()), null);
		} catch (IllegalArgumentException e) {
			r = new Resp(400, JSON, obj("error", "invalid_request", "error_description", String.valueOf(e.getMessage())), null);
		} catch (RuntimeException e) {
			r = new Resp(500, JSON, obj("error", "server_error", "error_description", String.valueOf(e)), null);
		}
		byte[] body = r.body() == null ? new byte[0] : r.body().getBytes(UTF_8);
		if (r.type() != null)
			ex.getResponseHeaders().set("Content-Type", r.type());
		if (r.location() != null)
			ex.getResponseHeaders().set("Location", r.location());
		ex.sendResponseHeaders(r.status(), body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	Resp route(String route, String auth, Map<String, String> p) {
		switch (route) {
			case "GET /oauth/authorize": return new Resp(200, HTML, signInPage(required(p, "redirect_uri")), null);
			case "POST /oauth/decide": return decide(p);
			case "GET /oauth/done":
				return new Resp(200, HTML, "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Signed in</title></head>"
						+ "<body><p>Signed in</p></body></html>", null);
		}
		if (!route.contains(" /api/"))
			throw new ApiError(404, "not_found", "No such page: " + route);
		String user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
		if (user == null)
			throw new ApiError(401, "invalid_token", "The access token was not issued by this server");
		String body = switch (route) {
			case "POST /api/login" -> obj("username", user, "accounts", new Raw(arr(accountsOf(user), this::accountJson)));
			case "GET /api/accounts" -> arr(accountsOf(user), this::accountJson);
			case "GET /api/instruments" -> arr(search(p.getOrDefault("text", ""), p.getOrDefault("type", "")), ProviderServer::instrumentJson);
			case "GET /api/instrument" -> instrumentJson(instrument(p.get("symbol")));
			case "GET /api/bars" -> bars(p);
			case "GET /api/quote" -> quote(instrument(p.get("symbol")));
			case "POST /api/orders" -> orderJson(place(user, p));
			case "POST /api/orders/cancel" -> orderJson(cancel(user, required(p, "orderId")));
			case "POST /api/orders/modify" -> orderJson(modify(user, p));
			case "GET /api/orders" -> arr(account(user, p.get("account")).orders, ProviderServer::orderJson);
			case "GET /api/executions" -> arr(account(user, p.get("account")).executions, ProviderServer::executionJson);
			case "GET /api/positions" -> arr(account(user, p.get("account")).positions.values(), ProviderServer::positionJson);
			case "POST /api/impact" -> impact(user, p);
			default -> throw new ApiError(404, "not_found", "No such endpoint: " + route);
		};
		return new Resp(200, JSON, body, null);
	}

	// ---- sign-in

	static String signInPage(String redirectUri) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Sign in</title></head><body>\n"
				+ "<h1>Sign in</h1>\n<form id=\"login\" method=\"post\" action=\"/oauth/decide\">\n"
				+ "<p><label>Username <input type=\"text\" id=\"username\" name=\"username\" autofocus></label></p>\n"
				+ "<p><label>Password <input type=\"password\" id=\"password\" name=\"password\"></label></p>\n"
				+ "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + htmlEscape(redirectUri) + "\">\n"
				+ "<p><button type=\"submit\" id=\"allow\" name=\"action\" value=\"allow\">Allow</button>\n"
				+ "<button type=\"submit\" id=\"deny\" name=\"action\" value=\"deny\">Deny</button></p>\n"
				+ "</form></body></html>\n";
	}

	/**
	 * In this stub the password field is never read, and any non-empty username is signed in with
	 * a fresh random token; a real provider's sign-in checks the credentials first.
	 */
	Resp decide(Map<String, String> p) {
		String redirect = required(p, "redirect_uri"), action = p.getOrDefault("action", "");
		String user = p.getOrDefault("username", "").trim();
		String fragment;
		if (action.equals("deny"))
			fragment = "error=access_denied&error_description=" + enc("The user denied access");
		else if (!action.equals("allow"))
			fragment = "error=invalid_request&error_description=" + enc("Unknown action");
		else if (user.isEmpty())
			fragment = "error=invalid_request&error_description=" + enc("Username is required");
		else {
			String token = UUID.randomUUID().toString();
			tokens.put(token, user);
			fragment = "access_token=" + token + "&username=" + enc(user);
		}
		return new Resp(302, null, null, redirect + "#" + fragment);
	}

	// ---- accounts

	List<Account> accountsOf(String user) {
		return users.computeIfAbsent(user, u -> {
			Account a = new Account();
			a.id = "U" + nextAccount++;
			a.name = u + " (" + a.id + ")";
			accounts.put(a.id, a);
			return new ArrayList<>(List.of(a));
		});
	}

	Account account(String user, String id) {
		Account a = id == null ? null : accounts.get(id);
		if (a == null || !accountsOf(user).contains(a))
			throw new ApiError(400, "invalid_request", "Unknown account: " + id);
		return a;
	}

	// equity counts open positions at their unrealized P&L, since a fill moves cash only by realized P&L and commission
	double equity(Account a) {
		double e = a.cash;
		for (Position p : a.positions.values())
			e += p.quantity * instrument(p.symbol).multiplier() * (last(p.symbol) - p.avgPrice);
		return e;
	}

	double initMargin(Account a) {
		double m = 0;
		for (Position p : a.positions.values()) {
			Instrument i = instrument(p.symbol);
			m += Math.abs(p.quantity) * i.multiplier() * last(p.symbol) * i.marginRate();
		}
		return m;
	}

	double buyingPower(Account a) { return round2((equity(a) - initMargin(a)) / DEFAULT_MARGIN); }

	double maintExcess(Account a) { return round2(equity(a) - 0.5 * initMargin(a)); }

	String accountJson(Account a) {
		return obj("id", a.id, "name", a.name, "cash", round2(a.cash), "buyingPower", buyingPower(a), "maintenanceExcess", maintExcess(a),
				"hedging", a.hedging);
	}

	// ---- market data

	Instrument instrument(String symbol) {
		Instrument i = symbol == null ? null : instruments.get(symbol.trim().toUpperCase(Locale.ROOT));
		if (i == null)
			throw new ApiError(404, "not_found", "Unknown symbol: " + symbol);
		return i;
	}

	List<Instrument> search(String text, String type) {
		String t = text.trim().toLowerCase(Locale.ROOT);
		return instruments.values().stream()
				.filter(i -> i.symbol().toLowerCase(Locale.ROOT).contains(t) || i.description().toLowerCase(Locale.ROOT).contains(t))
				.filter(i -> type.isBlank() || i.type().equalsIgnoreCase(type.trim())).toList();
	}

	// the bars up to the clock
	List<Bar> barsOf(Instrument i) {
		List<Bar> list = bars.get(i.symbol());
		// The stub replays file data rather than a live feed. Each STEP_MS of run time reveals one
		// more minute; with back at 120, after 30 s (10 steps) the newest 110 bars are still held
		// back, and after 6 minutes all of them show.
		list = list.subList(0, Math.max(0, list.size() - Math.max(0, back - (int) ((System.currentTimeMillis() - started) / STEP_MS))));
		if (list.isEmpty())
			throw new ApiError(404, "not_found", "No bars for " + i.symbol());
		return list;
	}

	double last(String symbol) { return barsOf(instrument(symbol)).getLast().close(); }

	long quoteTime(String symbol) { return barsOf(instrument(symbol)).getLast().time(); }

	String bars(Map<String, String> p) {
		Instrument i = instrument(p.get("symbol"));
		double n = number(p, "minutes", true);
		if (n < 1 || n != Math.rint(n) || n > Integer.MAX_VALUE)
			throw new ApiError(400, "invalid_request", "minutes must be a whole number of at least 1");
		return arr(aggregate(barsOf(i), (int) n), ProviderServer::barJson);
	}

	// groups 1-minute bars by floor(time / size); with 1440 minutes that is the UTC calendar day
	static List<Bar> aggregate(List<Bar> src, int minutes) {
		if (minutes == 1)
			return src;
		long size = minutes * 60000L;
		List<Bar> out = new ArrayList<>();
		for (Bar b : src) {
			long t = Math.floorDiv(b.time(), size) * size;
			Bar g = out.isEmpty() ? null : out.getLast();
			if (g != null && g.time() == t)
				out.set(out.size() - 1, new Bar(t, g.open(), Math.max(g.high(), b.high()), Math.min(g.low(), b.low()),
						b.close(), g.volume() + b.volume()));
			else
				out.add(new Bar(t, b.open(), b.high(), b.low(), b.close(), b.volume()));
		}
		return out;
	}

	String quote(Instrument i) {
		List<Bar> list = barsOf(i);
		Bar lastBar = list.getLast();
		long day = Math.floorDiv(lastBar.time(), 86400000L);
		Bar today = aggregate(list.stream().filter(b -> Math.floorDiv(b.time(), 86400000L) == day).toList(), 1440).getFirst();
		Double prevClose = list.stream().filter(b -> Math.floorDiv(b.time(), 86400000L) < day)
				.reduce((a, b) -> b).map(Bar::close).orElse(null);
		double last = lastBar.close(), tick = i.tickSize();
		// Bid and ask here are always the last price one tick down and one tick up, rather than
		// quotes from a real market.
		return obj("symbol", i.symbol(), "last", last, "bid", roundTo(last - tick, tick), "ask", roundTo(last + tick, tick),
				"open", today.open(), "high", today.high(), "low", today.low(), "previousClose", prevClose,
				"volume", today.volume(), "time", lastBar.time());
	}

	// ---- broker

	Order parseOrder(String user, Map<String, String> p) {
		Order o = new Order();
		o.account = account(user, p.get("account")).id;
		String symbol = p.getOrDefault("symbol", "").trim().toUpperCase(Locale.ROOT);
		if (!instruments.containsKey(symbol))
			throw new ApiError(400, "invalid_request", "Unknown symbol: " + p.get("symbol"));
		o.symbol = instruments.get(symbol).symbol();
		o.side = p.getOrDefault("side", "").trim().toUpperCase(Locale.ROOT);
		if (!o.side.equals("BUY") && !o.side.equals("SELL"))
			throw new ApiError(400, "invalid_request", "side must be BUY or SELL");
		o.type = p.getOrDefault("type", "").trim().toUpperCase(Locale.ROOT);
		if (!TYPES.contains(o.type))
			throw new ApiError(400, "invalid_request", "Unknown order type: " + p.get("type"));
		o.quantity = number(p, "quantity", true);
		if (!(o.quantity > 0))
			throw new ApiError(400, "invalid_request", "quantity must be positive");
		o.limitPrice = number(p, "limitPrice", false);
		o.auxPrice = number(p, "auxPrice", false);
		if (o.limitPrice == null && o.type.endsWith("LMT"))
			throw new ApiError(400, "invalid_request", "limitPrice is required for " + o.type + " orders");
		if (o.auxPrice == null && (o.type.startsWith("STP") || o.type.startsWith("TRAIL")))
			throw new ApiError(400, "invalid_request", "auxPrice is required for " + o.type + " orders");
		return o;
	}

	Order place(String user, Map<String, String> p) {
		Order o = parseOrder(user, p);
		o.orderId = String.valueOf(nextOrder++);
		o.status = "Working";
		Account a = accounts.get(o.account);
		a.orders.add(o);
		orders.put(o.orderId, o);
		// Only market orders fill, immediately and at the last close. In this stub other order
		// types stay Working, and nothing here ever fills them, whereas a real broker fills a
		// limit or stop order once the market reaches its price.
		if (o.type.equals("MKT")) {
			double price = last(o.symbol);
			Position before = a.positions.get(o.symbol);
			// an entry opens or adds to the position; an exit reduces it and realizes P&L
			boolean entry = before == null || before.quantity == 0 || Math.signum(before.quantity) == (o.side.equals("BUY") ? 1 : -1);
			double pnl = fill(a, o, price);
			o.status = "Filled";
			o.filledPrice = price;
			a.executions.add(new Execution("E" + nextExecution++, o.orderId, a.id, o.symbol, o.side, o.quantity, price,
					quoteTime(o.symbol), a.positions.get(o.symbol).id, entry, pnl));
		}
		return o;
	}

	Order working(String user, String orderId) {
		Order o = orders.get(orderId);
		if (o == null || !accountsOf(user).contains(accounts.get(o.account)))
			throw new ApiError(404, "not_found", "Unknown order: " + orderId);
		if (!o.status.equals("Working"))
			throw new ApiError(400, "invalid_request", "Order " + orderId + " is " + o.status + ", not Working");
		return o;
	}

	Order cancel(String user, String orderId) {
		Order o = working(user, orderId);
		o.status = "Cancelled";
		return o;
	}

	// a working order gets the prices that are given
	Order modify(String user, Map<String, String> p) {
		Order o = working(user, required(p, "orderId"));
		Double limit = number(p, "limitPrice", false), aux = number(p, "auxPrice", false);
		if (limit != null) o.limitPrice = limit;
		if (aux != null) o.auxPrice = aux;
		return o;
	}

	// moves the position; cash changes only by realized P&L and commission
	double fill(Account a, Order o, double price) {
		Instrument i = instrument(o.symbol);
		double s = o.side.equals("BUY") ? o.quantity : -o.quantity;
		Position p = a.positions.computeIfAbsent(i.symbol(), k -> position(a.id, k, 0, 0, 0));
		double q = p.quantity, pnl = 0;
		if (q == 0 || Math.signum(q) == Math.signum(s))
			p.avgPrice = (q * p.avgPrice + s * price) / (q + s);
		else {
			pnl = round2((price - p.avgPrice) * Math.min(Math.abs(s), Math.abs(q)) * i.multiplier() * Math.signum(q));
			p.realizedPnl = round2(p.realizedPnl + pnl);
			a.cash += pnl;
			if (Math.abs(s) > Math.abs(q))
				p.avgPrice = price;
			else if (q + s == 0)
				p.avgPrice = 0;
		}
		p.quantity = q + s;
		a.cash = round2(a.cash - commission(i, o.quantity, price));
		return pnl;
	}

	static double commission(Instrument i, double quantity, double price) {
		return round2(switch (i.type()) {
			case "STK" -> Math.max(1.0, 0.005 * quantity);
			case "FUT" -> 2.25 * quantity;
			default -> Math.max(2.0, 0.00002 * quantity * price * i.multiplier());
		});
	}

	String impact(String user, Map<String, String> p) {
		Order o = parseOrder(user, p);
		Instrument i = instrument(o.symbol);
		double price = o.type.endsWith("LMT") ? o.limitPrice : o.type.equals("MKT") ? last(o.symbol) : o.auxPrice;
		Account now = accounts.get(o.account), after = now.copy();
		fill(after, o, price);
		double bp = buyingPower(after), me = maintExcess(after);
		return obj("tradeValue", String.format(Locale.US, "%,.2f %s", o.quantity * price * i.multiplier(), i.currency()),
				"commission", commission(i, o.quantity, price),
				"buyPowerChange", round2(bp - buyingPower(now)), "maintExcessChange", round2(me - maintExcess(now)),
				"newBuyPower", bp, "newMaintExcess", me);
	}

	// ---- JSON of the entities

	static String instrumentJson(Instrument i) {
		return obj("symbol", i.symbol(), "description", i.description(), "type", i.type(), "exchange", i.exchange(),
				"tickSize", i.tickSize(), "currency", i.currency(), "multiplier", i.multiplier());
	}

	static String barJson(Bar b) {
		return obj("time", b.time(), "open", b.open(), "high", b.high(), "low", b.low(), "close", b.close(), "volume", b.volume());
	}

	static String orderJson(Order o) {
		return obj("orderId", o.orderId, "account", o.account, "symbol", o.symbol, "side", o.side, "quantity", o.quantity,
				"type", o.type, "limitPrice", o.limitPrice, "auxPrice", o.auxPrice, "status", o.status, "filledPrice", o.filledPrice);
	}

	static String executionJson(Execution e) {
		return obj("id", e.id(), "orderId", e.orderId(), "account", e.account(), "symbol", e.symbol(), "side", e.side(),
				"quantity", e.quantity(), "price", e.price(), "time", e.time(), "positionId", e.positionId(),
				"entry", e.entry(), "pnl", e.pnl());
	}

	static String positionJson(Position p) {
		return obj("id", p.id, "account", p.account, "symbol", p.symbol, "quantity", p.quantity, "avgPrice", p.avgPrice,
				"realizedPnl", p.realizedPnl);
	}

	// ---- small helpers

	static String required(Map<String, String> p, String name) {
		String v = p.get(name);
		if (v == null || v.isBlank())
			throw new ApiError(400, "invalid_request", name + " is required");
		return v;
	}

	static Double number(Map<String, String> p, String name, boolean required) {
		String v = p.get(name);
		if (v == null || v.isBlank()) {
			if (required)
				throw new ApiError(400, "invalid_request", name + " is required");
			return null;
		}
		try {
			double d = Double.parseDouble(v.trim());
			if (Double.isFinite(d))
				return d;
		} catch (NumberFormatException e) {
		}
		throw new ApiError(400, "invalid_request", name + " is not a number: " + v);
	}

	static double round2(double d) { return Math.round(d * 100) / 100.0; }

	static double roundTo(double d, double tick) {
		return BigDecimal.valueOf(Math.round(d / tick)).multiply(BigDecimal.valueOf(tick)).doubleValue();
	}

	static Map<String, String> parseForm(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null)
			return m;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
		}
		return m;
	}

	static String enc(String s) { return URLEncoder.encode(s, UTF_8); }

	static String htmlEscape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	// obj("key", value, ...): values are strings, numbers, null or Raw JSON
	static String obj(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int k = 0; k < kv.length; k += 2)
			sb.append(k == 0 ? "" : ",").append(str((String) kv[k])).append(':').append(value(kv[k + 1]));
		return sb.append('}').toString();
	}

	static <T> String arr(Collection<T> items, Function<T, String> toJson) {
		return items.stream().map(toJson).collect(Collectors.joining(",", "[", "]"));
	}

	static String value(Object v) {
		if (v == null)
			return "null";
		if (v instanceof Raw r)
			return r.json();
		if (v instanceof Long || v instanceof Integer || v instanceof Boolean)
			return v.toString();
		if (v instanceof Double d)
			return !Double.isFinite(d) ? "null" : d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString(d.longValue())
					: BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
		return str(v.toString());
	}

	static String str(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray())
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return sb.append('"').toString();
	}
}
