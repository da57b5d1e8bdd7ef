/*
 * Stand-in back end: plays the app's servers (upgrade.example, web2.example, 203.0.113.10,
 * 203.0.113.1, pic.*.example) on the JDK's own HTTP server. The app reaches it only through the
 * http.proxyHost/http.proxyPort setting, so requests arrive in absolute form; they are answered by
 * host and path from stubs/server/data.json, with the state (codes, users, orders) kept in memory.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class StubServer {

	static final Gson GSON = new Gson();
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	final JsonObject data;
	private volatile Clock clock = Clock.systemDefaultZone();
	private final HttpServer http;
	private final Upgrades upgrades;
	private final Accounts accounts;
	private final Settings settings;
	private final Functions functions;
	private final Payments payments;
	private final Container container;
	private final Map<String, Function<JsonObject, JsonObject>> upgradeApi = new HashMap<>();
	private final Map<String, Function<JsonObject, JsonObject>> mobileApi = new HashMap<>();
	private int answered;

	private StubServer(int port) throws IOException {
		try (Reader in = Files.newBufferedReader(Paths.get(System.getProperty("stubserver.data", "stubs/server/data.json")))) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		}
		upgrades = new Upgrades(this);
		accounts = new Accounts(this);
		TrainOrders trainOrders = new TrainOrders(this, accounts);
		upgradeApi.put("mobiletMetaByServer", upgrades::meta);
		upgradeApi.put("downloadMobiletDiff", upgrades::diff);
		upgradeApi.put("invokeService", new Districts(this)::invoke);
		upgradeApi.put("mobiletMeta", upgrades::meta);
		mobileApi.put("getVerificationCode", accounts::sendCode);
		mobileApi.put("login", accounts::login);
		mobileApi.put("getUserInfo", accounts::userInfo);
		settings = new Settings(accounts);
		mobileApi.put("modifyPayPassword", settings::modifyPayPassword);
		mobileApi.put("verifyResetPwdUserInfo", settings::verifyIdentity);
		mobileApi.put("resetPayPassword", settings::resetPayPassword);
		mobileApi.put("addFeedback", settings::addFeedback);
		mobileApi.put("traininfo", trainOrders::trainInfo);
		mobileApi.put("getCategory", trainOrders::category);
		mobileApi.put("submitOrder", trainOrders::submit);
		functions = new Functions(this);
		mobileApi.put("getFuncCfg", functions::funcCfg);
		mobileApi.put("getOrderList", trainOrders::list);
		mobileApi.put("getOrderDetail", trainOrders::detail);
		payments = new Payments(this, accounts, trainOrders);
		mobileApi.put("updateOrderPayMethod", payments::orderPayMethod);
		mobileApi.put("payByWallet", payments::payOrder);
		mobileApi.put("payGameGoodsByWallet", payments::payGoods);
		mobileApi.put("loginMobileDiff", payments::orderPhones);
		mobileApi.put("getAllDiscount", payments::tiers);
		mobileApi.put("createRecharge", payments::createRecharge);
		mobileApi.put("rechargeinfo", payments::rechargeInfo);
		mobileApi.put("addCustInfo", payments::addCustInfo);
		container = new Container(this);
		for (String kind : Container.LOGS) {
			upgradeApi.put(kind, req -> container.log(kind, req));
		}
		upgradeApi.put("syncTS", container::syncTS);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
	}

	/** Starts the server on 127.0.0.1 (port 0: a free one) and returns once it listens. */
	public static StubServer start(int port) throws IOException {
		StubServer server = new StubServer(port);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** How many requests the server has answered so far. */
	public synchronized int answered() {
		return answered;
	}

	/** The server's "now" (the syncTime it answers, code and payment deadlines, today's orders). */
	public void setClock(Clock clock) {
		this.clock = clock;
	}

	/** Turns a function of the home page (funcId of data.json's funcList) on or off. */
	public synchronized void switchFunc(int funcId, boolean inuse) {
		functions.switchFunc(funcId, inuse);
	}

	/** The last code texted to this phone, as its SMS inbox would show it; null if none. */
	public synchronized String sentCode(String phone) {
		return accounts.sentCode(phone);
	}

	/** The logs of one kind (Container.LOGS: logUser, ..., postCrashLog) received, oldest first. */
	public synchronized List<JsonObject> logs(String kind) {
		return container.logs(kind);
	}

	/** The image received in parts as "type/name", once whole; null until then. */
	public synchronized byte[] photo(String name) {
		return container.photo(name);
	}

	/** The feedback received from this phone number, oldest first. */
	public synchronized List<String> feedback(String mobile) {
		return settings.feedback(mobile);
	}

	LocalDateTime now() {
		return LocalDateTime.now(clock);
	}

	long millis(LocalDateTime time) {
		return time.atZone(clock.getZone()).toInstant().toEpochMilli();
	}

	public static void main(String[] args) throws IOException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("[stub] stand-in back end on 127.0.0.1:" + server.port());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
		host = host.replaceFirst(":\\d+$", "").toLowerCase();
		String path = uri.getPath();
		System.out.println("[stub] " + ex.getRequestMethod() + " " + host + path);
		try {
			byte[] body = null;
			String type = "application/json;charset=UTF-8";
			if (host.startsWith("pic.") && host.endsWith(".example")) {
				body = Images.png(path);
				type = "image/png";
			} else if (host.equals("upgrade.example") || host.equals("web2.example")) {
				if (path.startsWith("/upgrade/download/")) {
					body = upgrades.download(path.substring("/upgrade/download/".length()));
					type = "application/zip";
				} else if (path.matches("/upgrade/api/mu/mobile/uploadImage/token/[^/]*/type/\\w+")) {
					try (InputStream in = ex.getRequestBody()) {
						body = GSON.toJson(container.uploadPart(path.substring(path.lastIndexOf('/') + 1),
								ex.getRequestHeaders().getFirst("Content-Type"), in.readAllBytes())).getBytes(StandardCharsets.UTF_8);
					}
				} else if (path.startsWith("/upgrade/api/mu/mobile/")) {
					String name = path.substring("/upgrade/api/mu/mobile/".length());
					JsonObject request = request(ex);
					if (name.equals("downloadMobiletDiff") && Upgrades.asksForPackage(request)) {
						body = upgrades.diffPackage(request);
						type = "application/zip";
					} else {
						body = call(upgradeApi, name, request);
					}
				}
			} else if (host.startsWith("www.") && host.endsWith(".example") && path.equals("/app/Privacy.html")) {
				// the service protocol page, kept beside data.json
				body = Files.readAllBytes(Paths.get(System.getProperty("stubserver.data", "stubs/server/data.json"))
						.resolveSibling("Privacy.html"));
				type = "text/html;charset=UTF-8";
			} else if ((host.equals("203.0.113.10") || host.equals("203.0.113.1"))
					&& path.matches("/(app|dgfw)/mobile\\.service/\\w+")) {
				body = call(mobileApi, path.substring(path.lastIndexOf('/') + 1), ex);
			} else if (host.equals("203.0.113.10") && path.equals("/payment/wpPerpayId")) {
				body = GSON.toJson(payments.prepay(uri.getRawQuery())).getBytes(StandardCharsets.UTF_8);
			}
			String range = ex.getRequestHeaders().getFirst("Range");
			if (body != null && type.equals("application/zip") && range != null && range.matches("bytes=\\d+-")) {
				// a package download resumed from its part: the rest from the asked offset
				int from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
				reply(ex, 206, type, Arrays.copyOfRange(body, from, body.length));
				return;
			}
			reply(ex, body == null ? 404 : 200, type, body == null ? new byte[0] : body);
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			answered++;
		}
	}

	private static byte[] call(Map<String, Function<JsonObject, JsonObject>> api, String name, HttpExchange ex)
			throws IOException {
		return call(api, name, request(ex));
	}

	private static byte[] call(Map<String, Function<JsonObject, JsonObject>> api, String name, JsonObject request) {
		Function<JsonObject, JsonObject> endpoint = api.get(name);
		return endpoint == null ? null : GSON.toJson(endpoint.apply(request)).getBytes(StandardCharsets.UTF_8);
	}

	/** The request body as a JSON object; null when it is none. */
	private static JsonObject request(HttpExchange ex) throws IOException {
		JsonObject request;
		try (InputStream in = ex.getRequestBody()) {
			JsonElement json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			request = json.isJsonObject() ? json.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			request = null;
		}
		return request;
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A string member of a request or data object; null when absent, null or not a plain value. */
	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
	}

	/** The usual answer of the mobile service: {status, msg}. */
	static JsonObject answer(String status, String msg) {
		JsonObject rsp = new JsonObject();
		rsp.addProperty("status", status);
		rsp.addProperty("msg", msg);
		return rsp;
	}
}
