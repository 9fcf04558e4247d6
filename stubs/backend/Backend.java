/* STAND-IN for the app's backend server, which can't be had here. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * A small in-memory HTTP server on localhost (port 18080 unless -Dbackend.port says otherwise),
 * seeded from stubs/backend/seed.json. It serves the API paths the Request_* classes post to (with
 * or without a doubled slash), the picture CDN, the web pages, the push server's paths and the
 * crash-report address. Text messages
 * are not sent: they are logged and kept in {@link #texts}. Alipay is a billing service: its
 * payment page answers unpaid unless test code calls {@link #setAlipayPaid(boolean)}.
 */
public class Backend {

	public static final int DEFAULT_PORT = 18080;
	private static Backend running;

	private final Random random = new Random();
	private final HttpServer server;
	private final String root;
	private final JsonObject seed;

	private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
	private final Map<String, Integer> auths = new HashMap<>();
	private final Map<String, String> signs = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<Integer, JsonObject> orders = new LinkedHashMap<>();
	private final Map<Integer, List<JsonObject>> ledger = new HashMap<>();
	private final Map<Integer, List<JsonObject>> coupons = new HashMap<>();
	private final Map<Integer, List<JsonObject>> accounts = new HashMap<>();
	private final Map<Integer, List<JsonObject>> messages = new HashMap<>();
	private final Map<String, List<String>> payloads = new HashMap<>();
	private final Map<Integer, String> clientIds = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, JsonObject> recharges = new HashMap<>();
	/** Every text message "sent", as "phone: text". */
	public final List<String> texts = new ArrayList<>();
	public final List<JsonObject> feedback = new ArrayList<>();
	public final List<String> crashReports = new ArrayList<>();
	private boolean alipayPaid;
	private int nextId = 1000;

	public Backend(int port) throws IOException {
		InputStream in = Backend.class.getResourceAsStream("/backend/seed.json");
		seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		root = "http://localhost:" + port + "/";
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject().deepCopy();
			users.put(u.get("uid").getAsInt(), u);
		}
		for (JsonElement e : seed.getAsJsonArray("orders")) {
			JsonObject o = e.getAsJsonObject().deepCopy();
			orders.put(o.get("id").getAsInt(), o);
		}
		for (JsonElement e : seed.getAsJsonArray("coupons")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			coupons.computeIfAbsent(c.get("owner").getAsInt(), k -> new ArrayList<>()).add(c);
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
	}

	/** Starts the stand-in in this JVM, once, on its port (-Dbackend.port, else 18080), and returns it. */
	public static synchronized Backend ensureRunning() throws IOException {
		if (running == null) {
			running = new Backend(Integer.getInteger("backend.port", DEFAULT_PORT));
			running.server.start();
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		ensureRunning();
		System.out.println("backend stand-in listening on " + running.root);
	}

	public synchronized void setAlipayPaid(boolean paid) {
		alipayPaid = paid;
	}

	/** The last text sent to a phone, or null. */
	public synchronized String lastText(String tel) {
		for (int i = texts.size() - 1; i >= 0; i--) {
			if (texts.get(i).startsWith(tel + ": ")) {
				return texts.get(i).substring(tel.length() + 2);
			}
		}
		return null;
	}

	public synchronized JsonObject user(String tel) {
		for (JsonObject u : users.values()) {
			if (u.get("tel").getAsString().equals(tel)) {
				return u;
			}
		}
		return null;
	}

	public synchronized JsonObject order(int id) {
		return orders.get(id);
	}

	/** The id the next new order or record gets. */
	public synchronized int nextOrderId() {
		return nextId + 1;
	}

	/** The Alipay accounts a user has bound, as text. */
	public synchronized String accountsOf(int uid) {
		return String.valueOf(accounts.get(uid));
	}

	/** The push client id a user's app registered, or null. */
	public synchronized String clientOf(int uid) {
		return clientIds.get(uid);
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			// "//user/rcode" would parse as an authority, so the path is taken from the raw text
			String path = URLDecoder.decode(ex.getRequestURI().toString().replaceAll("\\?.*", ""), "UTF-8")
					.replaceAll("/+", "/").replaceAll("^/|/$", "");
			byte[] body = ex.getRequestBody().readAllBytes();
			JsonObject req = params(ex.getRequestURI().getRawQuery(), body);
			Object reply;
			synchronized (this) {
				reply = route(path, req);
			}
			if (reply instanceof byte[]) {
				String type = path.endsWith(".htm") ? "text/html; charset=utf-8"
						: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
				send(ex, 200, type, (byte[]) reply);
			} else if (reply == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static JsonObject params(String query, byte[] body) throws IOException {
		JsonObject req = new JsonObject();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					req.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (text.startsWith("{")) {
			for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
				req.add(e.getKey(), e.getValue());
			}
		}
		return req;
	}

	// ---------------------------------------------------------------- helpers

	static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("err", 0);
		o.addProperty("msg", "ok");
		return o;
	}

	static JsonObject fail(int err, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("err", err);
		o.addProperty("msg", msg);
		return o;
	}

	static String str(JsonObject req, String key) {
		JsonElement e = req.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static double num(JsonObject req, String key) {
		try {
			return Double.parseDouble(str(req, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static int integer(JsonObject req, String key, int def) {
		return toInt(str(req, key), def);
	}

	static int toInt(String s, int def) {
		try {
			return (int) Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private JsonObject authUser(JsonObject req) {
		Integer uid = auths.get(str(req, "auth"));
		return uid == null ? null : users.get(uid);
	}

	private int id() {
		return ++nextId;
	}

	private String newSign(String tel) {
		String sign = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		signs.put(sign, tel);
		return sign;
	}

	private void text(String tel, String keyword) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(tel, code);
		String text = "【" + keyword + "】您的验证码为" + code + "，请勿告诉他人";
		texts.add(tel + ": " + text);
		System.out.println("backend stand-in: text to " + tel + ": " + text);
	}

	private boolean codeMatches(String tel, JsonObject req) {
		return tel != null && codes.containsKey(tel) && codes.get(tel).equals(str(req, "code"));
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private JsonObject shop(String cid) {
		for (JsonElement e : seed.getAsJsonArray("shops")) {
			if (e.getAsJsonObject().get("cid").getAsString().equals(cid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	JsonObject userInfo(JsonObject u) {
		JsonObject info = new JsonObject();
		for (String k : new String[] { "uid", "tel", "name", "nick", "photo", "cid", "star_p", "city", "sign",
				"score_p", "jifen", "balance", "frozen", "regist_t", "user_status", "verify", "free_price" }) {
			if (u.has(k)) {
				info.add(k, u.get(k));
			}
		}
		return info;
	}

	private void move(JsonObject u, double amount, String subj, int orderId, double coupon) {
		u.addProperty("balance", round(u.get("balance").getAsDouble() + amount));
		JsonObject line = new JsonObject();
		line.addProperty("id", id());
		line.addProperty("uid", u.get("uid").getAsInt());
		line.addProperty("order_ids", orderId);
		line.addProperty("type", amount >= 0 ? "1" : "3");
		line.addProperty("from_balance", round(Math.abs(amount)));
		line.addProperty("from_coupon", coupon);
		line.addProperty("ctime", now());
		line.addProperty("subj", subj);
		ledger.computeIfAbsent(u.get("uid").getAsInt(), k -> new ArrayList<>()).add(0, line);
	}

	static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	/**
	 * Queues a message about an order for a user on the push server (ct 5, its text the JSON the app
	 * reads) and delivers a payload to the user's client id.
	 */
	void push(int uid, int type, String msg, JsonObject order, int from) {
		JsonObject txt = new JsonObject();
		txt.addProperty("type", type);
		txt.addProperty("msg", msg);
		txt.addProperty("order_id", order.get("id").getAsString());
		txt.addProperty("cost", Double.parseDouble(order.get("cost").getAsString()));
		txt.addProperty("acc_uid", String.valueOf(from));
		JsonObject m = new JsonObject();
		m.addProperty("from", String.valueOf(from));
		m.addProperty("app", "ddg");
		m.addProperty("ct", 5);
		try {
			m.addProperty("txt", URLEncoder.encode(txt.toString(), "UTF-8"));
		} catch (IOException e) {
			m.addProperty("txt", txt.toString());
		}
		m.addProperty("st", now());
		m.addProperty("link", "");
		messages.computeIfAbsent(uid, k -> new ArrayList<>()).add(m);
		String cid = clientIds.get(uid);
		if (cid != null) {
			payloads.computeIfAbsent(cid, k -> new ArrayList<>()).add(txt.toString());
		}
	}

	private static JsonObject page(List<JsonObject> all, JsonObject req) {
		int num = Math.max(1, integer(req, "pagenum", 1));
		int rows = integer(req, "pagerow", 10);
		JsonArray list = new JsonArray();
		for (int i = rows < 0 ? 0 : (num - 1) * rows; i < all.size() && (rows < 0 || i < num * rows); i++) {
			list.add(all.get(i));
		}
		JsonObject o = ok();
		o.add("list", list);
		o.addProperty("cnt", all.size());
		return o;
	}

	static byte[] placeholder(int seed) throws IOException {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((seed & 0xff) / 255f, 0.5f, 0.85f));
		g.fillRect(0, 0, 96, 96);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- routes

	Object route(String path, JsonObject req) throws IOException {
		if (path.startsWith("cdn/")) {
			String name = path.substring(4);
			return files.containsKey(name) ? files.get(name) : placeholder(name.hashCode());
		}
		if (path.endsWith(".htm")) {
			InputStream in = Backend.class.getResourceAsStream("/backend/" + path);
			return in == null ? null : in.readAllBytes();
		}
		if (path.startsWith("download/")) {
			return ("update package " + path).getBytes(StandardCharsets.UTF_8);
		}
		switch (path) {
		case "system/config":
			return config();
		case "system/version":
			return version(req);
		case "system/feedback":
			if (str(req, "content").isEmpty()) {
				return fail(1, "请填写反馈内容");
			}
			feedback.add(req);
			return ok();
		case "system/adlist":
			return adlist(req);
		case "user/telcheck": {
			String tel = str(req, "tel");
			if (user(tel) != null) {
				return fail(2005, "该手机号已注册");
			}
			JsonObject o = fail(2003, "该手机号未注册");
			o.addProperty("sign", newSign(tel));
			return o;
		}
		case "user/rcode": {
			String tel = signs.get(str(req, "sign"));
			if (tel == null) {
				return fail(1, "验证信息已失效，请重新验证手机号");
			}
			text(tel, "寸芒网络");
			return ok();
		}
		case "user/register":
			return register(req);
		case "user/login": {
			JsonObject u = user(str(req, "tel"));
			if (u == null) {
				return fail(2002, "该手机号未注册，请先注册");
			}
			if (!u.get("passwd").getAsString().equals(str(req, "passwd"))) {
				return fail(2001, "密码错误");
			}
			String auth = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
			auths.put(auth, u.get("uid").getAsInt());
			JsonObject o = ok();
			o.add("info", userInfo(u));
			o.addProperty("auth", auth);
			return o;
		}
		case "user/base": {
			JsonObject u = users.get(integer(req, "uid", -1));
			if (u == null) {
				return fail(1, "用户不存在");
			}
			JsonObject o = ok();
			o.add("info", userInfo(u));
			return o;
		}
		case "user/regcheck": {
			JsonObject u = user(str(req, "tel"));
			if (u == null) {
				return fail(2003, "该用户还未注册");
			}
			JsonObject info = new JsonObject();
			info.add("uid", u.get("uid"));
			info.add("nick", u.get("nick"));
			info.add("tel", u.get("tel"));
			JsonObject o = ok();
			o.add("info", info);
			return o;
		}
		case "password/rcode": {
			String tel = str(req, "tel");
			if (user(tel) == null) {
				return fail(1, "该手机号未注册");
			}
			text(tel, "寸芒网络");
			JsonObject o = ok();
			o.addProperty("sign", newSign(tel));
			return o;
		}
		case "password/forget": {
			String tel = signs.get(str(req, "sign"));
			if (!codeMatches(tel, req)) {
				return fail(1, "验证码错误");
			}
			user(tel).addProperty("passwd", str(req, "passwd"));
			codes.remove(tel);
			return ok();
		}
		default:
			break;
		}
		JsonObject u = authUser(req);
		if (path.startsWith("push/")) {
			return pushServer(path.substring(5), req);
		}
		if (path.equals("cpi/crash")) {
			crashReports.add(req.toString());
			JsonObject o = new JsonObject();
			o.addProperty("en", 0);
			return o;
		}
		if (path.equals("alipay/pay")) {
			return alipayPage(req);
		}
		if (u == null && !path.equals("shop/around") && !path.equals("shop/lists") && !path.equals("com/info")
				&& !path.equals("com/pj_list")) {
			return fail(4001, "请先登录");
		}
		return userRoute(path, req, u);
	}

	private JsonObject config() {
		JsonObject o = ok();
		for (String k : new String[] { "shop_type", "payment", "city", "service" }) {
			o.add(k, seed.get(k));
		}
		o.addProperty("cdn_url", root + "cdn/");
		o.addProperty("push_url", root + "push");
		o.addProperty("order_c_timeout", 30);
		o.addProperty("time", now());
		return o;
	}

	private JsonObject version(JsonObject req) {
		JsonObject v = seed.getAsJsonObject("version");
		JsonObject o = ok();
		o.add("vtype", v.get("vtype"));
		o.add("version", v.get("version"));
		o.add("content", v.get("content"));
		o.addProperty("link", root + "download/" + v.get("file").getAsString());
		return o;
	}

	private JsonObject adlist(JsonObject req) {
		JsonArray list = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("ads")) {
			String city = e.getAsJsonObject().get("city").getAsString();
			if (city.isEmpty() || city.equals(str(req, "city"))) {
				JsonObject ad = e.getAsJsonObject().deepCopy();
				if (ad.get("type").getAsInt() != 0) {
					ad.addProperty("link", root + ad.get("link").getAsString());
				}
				list.add(ad);
			}
		}
		JsonObject o = ok();
		o.add("list", list);
		return o;
	}

	private JsonObject register(JsonObject req) {
		String tel = signs.get(str(req, "sign"));
		if (tel == null) {
			return fail(2004, "验证信息已失效，请重新验证手机号");
		}
		if (!codeMatches(tel, req)) {
			return fail(2006, "验证码错误");
		}
		if (user(tel) != null) {
			return fail(2005, "该手机号已注册");
		}
		JsonObject u = new JsonObject();
		int uid = id();
		u.addProperty("uid", uid);
		u.addProperty("tel", tel);
		u.addProperty("passwd", str(req, "passwd"));
		u.addProperty("nick", str(req, "nick"));
		u.addProperty("name", str(req, "nick"));
		u.addProperty("photo", "");
		u.addProperty("star_p", 0);
		u.addProperty("score_p", 0);
		u.addProperty("jifen", 0);
		u.addProperty("balance", 0.0);
		u.addProperty("frozen", 0.0);
		u.addProperty("city", "");
		u.addProperty("reward", true);
		users.put(uid, u);
		codes.remove(tel);
		return ok();
	}

	private JsonObject pushServer(String path, JsonObject req) {
		switch (path) {
		case "msg/lists": {
			int me = integer(req, "me", -1);
			JsonArray l = new JsonArray();
			List<JsonObject> queued = messages.remove(me);
			if (queued != null) {
				queued.forEach(l::add);
			}
			JsonObject o = new JsonObject();
			o.addProperty("err", 0);
			o.addProperty("r", "");
			o.add("l", l);
			return o;
		}
		case "user/bind":
			clientIds.put(integer(req, "me", -1), str(req, "cid"));
			return ok();
		case "poll": {
			JsonArray l = new JsonArray();
			List<String> queued = payloads.remove(str(req, "cid"));
			if (queued != null) {
				queued.forEach(l::add);
			}
			JsonObject o = ok();
			o.add("l", l);
			return o;
		}
		default:
			return null;
		}
	}

	private byte[] alipayPage(JsonObject req) {
		JsonObject r = recharges.get(str(req, "out_trade_no"));
		String state = r == null ? "unknown" : alipayPaid ? "paid" : "unpaid";
		if (r != null && alipayPaid && !r.get("paid").getAsBoolean()) {
			r.addProperty("paid", true);
			move(users.get(r.get("uid").getAsInt()), r.get("amount").getAsDouble(), "充值", 0, 0);
		}
		String html = "<html><head><title>alipay</title></head><body><p id=\"state\">" + state + "</p>"
				+ "<a href=\"" + root + "alipay/return?result=" + state + "\">return</a></body></html>";
		return html.getBytes(StandardCharsets.UTF_8);
	}


	// ---------------------------------------------------------------- paths that read auth

	private JsonObject userRoute(String path, JsonObject req, JsonObject u) {
		switch (path) {
		case "user/status": {
			JsonObject info = userInfo(u);
			info.addProperty("user_type", 1);
			info.addProperty("logo", u.get("photo").getAsString());
			JsonObject o = ok();
			o.add("info", info);
			return o;
		}
		case "user/update": {
			u.addProperty("nick", str(req, "nick"));
			JsonObject info = new JsonObject();
			info.addProperty("nick", str(req, "nick"));
			JsonObject o = ok();
			o.add("info", info);
			return o;
		}
		case "user/photo": {
			String data = str(req, "data").replaceAll("\\.jpg$", "");
			String name = "head/" + u.get("uid").getAsInt() + "_" + id() + ".jpg";
			files.put(name, Base64.getMimeDecoder().decode(data));
			u.addProperty("photo", name);
			JsonObject info = new JsonObject();
			info.addProperty("photo", name);
			JsonObject o = ok();
			o.addProperty("info", info.toString());
			return o;
		}
		case "password/update":
			if (!u.get("passwd").getAsString().equals(str(req, "old_passwd"))) {
				return fail(1, "原密码错误");
			}
			u.addProperty("passwd", str(req, "new_passwd"));
			return ok();
		case "user/check_reward": {
			JsonArray list = new JsonArray();
			if (u.has("reward") && u.get("reward").getAsBoolean()) {
				JsonObject n = new JsonObject();
				n.addProperty("notice", seed.getAsJsonObject("reward").get("notice").getAsString());
				list.add(n);
			}
			JsonObject o = ok();
			o.add("list", list);
			return o;
		}
		case "user/get_reward": {
			if (!u.has("reward") || !u.get("reward").getAsBoolean()) {
				return fail(1, "没有可领取的奖励");
			}
			JsonObject r = seed.getAsJsonObject("reward");
			u.addProperty("reward", false);
			u.addProperty("score_p", u.get("score_p").getAsInt() + r.get("score_p").getAsInt());
			u.addProperty("jifen", u.get("jifen").getAsInt() + r.get("jifen").getAsInt());
			u.addProperty("star_p", u.get("star_p").getAsInt() + r.get("star_p").getAsInt());
			JsonObject o = ok();
			o.add("score_p", u.get("score_p"));
			o.add("jifen", u.get("jifen"));
			o.add("star_p", u.get("star_p"));
			return o;
		}
		case "shop/around":
			return around(req);
		case "shop/lists": {
			// one shop's goods, or every shop's when no shop is named
			List<JsonObject> goods = new ArrayList<>();
			for (JsonElement e : seed.getAsJsonArray("shops")) {
				if (str(req, "cid").isEmpty() || e.getAsJsonObject().get("cid").getAsString().equals(str(req, "cid"))) {
					e.getAsJsonObject().getAsJsonArray("goods").forEach(g -> goods.add(g.getAsJsonObject()));
				}
			}
			JsonObject o = page(goods, req);
			o.addProperty("flag", 0);
			return o;
		}
		case "com/info": {
			JsonObject shop = shop(str(req, "cid"));
			if (shop == null) {
				return fail(1, "商家不存在");
			}
			JsonObject info = shop.deepCopy();
			info.remove("goods");
			info.remove("comments");
			JsonObject o = ok();
			o.add("info", info);
			return o;
		}
		case "com/pj_list": {
			JsonObject shop = shop(str(req, "cid"));
			List<JsonObject> list = new ArrayList<>();
			if (shop != null) {
				shop.getAsJsonArray("comments").forEach(c -> list.add(c.getAsJsonObject()));
			}
			return page(list, req);
		}
		case "com/pj_action": {
			JsonObject order = orders.get(integer(req, "id", -1));
			if (order == null || order.get("status").getAsInt() != 99) {
				return fail(1, "该订单不能评价");
			}
			order.addProperty("upj", 1);
			JsonObject shop = shop(order.get("comid").getAsString());
			JsonObject c = new JsonObject();
			c.add("uname", u.get("nick"));
			c.addProperty("star", integer(req, "star", 5));
			c.addProperty("content", str(req, "content"));
			c.addProperty("comment", "");
			c.addProperty("ctime", now());
			shop.getAsJsonArray("comments").add(c);
			return ok();
		}
		case "shop/apply":
			return apply(req, u);
		case "order/list": {
			JsonArray list = new JsonArray();
			int uid = u.get("uid").getAsInt();
			for (JsonObject o : orders.values()) {
				int st = o.get("status").getAsInt();
				if ((st == 0 || st == 1) && (o.get("uid").getAsInt() == uid || payer(o) == uid)) {
					list.add(o);
				}
			}
			JsonObject o = ok();
			o.add("list", list);
			return o;
		}
		case "order/over": {
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject o : orders.values()) {
				if (o.get("status").getAsInt() >= 90 && o.get("uid").getAsInt() == u.get("uid").getAsInt()) {
					JsonObject row = o.deepCopy();
					row.addProperty("name", u.get("nick").getAsString());
					list.add(0, row);
				}
			}
			return page(list, req);
		}
		case "order/info": {
			JsonObject order = orders.get(integer(req, "id", -1));
			if (order == null) {
				return fail(1, "订单不存在");
			}
			JsonObject info = order.deepCopy();
			info.addProperty("order_id", order.get("id").getAsString());
			JsonObject o = ok();
			o.add("info", info);
			return o;
		}
		case "order/pay_status": {
			JsonObject order = orders.get(integer(req, "id", -1));
			if (order == null || order.get("status").getAsInt() != 0) {
				return fail(1, "订单已处理");
			}
			return ok();
		}
		case "order/agree":
			return agree(req, u);
		case "order/reject":
		case "order/cancel": {
			JsonObject order = orders.get(integer(req, "id", -1));
			if (order == null || order.get("status").getAsInt() != 0) {
				return fail(1, "订单已处理");
			}
			boolean reject = path.equals("order/reject");
			order.addProperty("status", reject ? 93 : 92);
			int other = reject ? order.get("uid").getAsInt() : payer(order);
			if (other != u.get("uid").getAsInt()) {
				push(other, reject ? 11 : 13, reject ? "对方拒绝了您的订单" : "订单已取消", order, u.get("uid").getAsInt());
			}
			return ok();
		}
		case "order/end": {
			// the shop's side ends a paid order; the history reads it as finished
			JsonObject order = orders.get(integer(req, "id", -1));
			if (order == null) {
				return fail(1, "订单不存在");
			}
			if (order.get("status").getAsInt() != 1) {
				return fail(1, "该订单不能完成");
			}
			order.addProperty("status", 99);
			return ok();
		}
		case "order/select":
			return orders.containsKey(integer(req, "id", -1)) ? ok() : fail(1, "订单不存在");
		case "coupon/paylist": {
			JsonArray list = new JsonArray();
			double cost = num(req, "cost");
			for (JsonObject c : coupons.getOrDefault(u.get("uid").getAsInt(), new ArrayList<>())) {
				if (c.get("used").getAsInt() == 0 && c.get("request").getAsDouble() <= cost
						&& (c.get("cuid").getAsInt() == 0 || c.get("cuid").getAsString().equals(str(req, "cuid")))) {
					list.add(c);
				}
			}
			JsonObject o = ok();
			o.add("list", list);
			return o;
		}
		case "coupon/ulist": {
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject c : coupons.getOrDefault(u.get("uid").getAsInt(), new ArrayList<>())) {
				if (c.get("used").getAsInt() == integer(req, "used", 0)) {
					list.add(c);
				}
			}
			return page(list, req);
		}
		case "pay/finance":
			return finance(req, u);
		case "pay/vrollout": {
			JsonArray list = new JsonArray();
			accounts.getOrDefault(u.get("uid").getAsInt(), new ArrayList<>()).forEach(list::add);
			JsonObject info = new JsonObject();
			info.addProperty("balance", u.get("balance").getAsDouble());
			info.addProperty("frozen", u.get("frozen").getAsDouble());
			JsonObject o = ok();
			o.add("info", info);
			o.add("list", list);
			return o;
		}
		case "pay/addbind":
		case "pay/rebind":
			return bind(path.equals("pay/rebind"), req, u);
		case "pay/bindcode": {
			text(u.get("tel").getAsString(), "同城送");
			JsonObject o = ok();
			o.addProperty("sign", newSign(u.get("tel").getAsString()));
			return o;
		}
		case "pay/unbind":
			accounts.getOrDefault(u.get("uid").getAsInt(), new ArrayList<>())
					.removeIf(a -> a.get("account").getAsString().equals(str(req, "account")));
			return ok();
		case "trollout/accountout": {
			double fee = num(req, "fee");
			if (!u.get("passwd").getAsString().equals(str(req, "pay_pwd"))) {
				return fail(1, "交易密码错误");
			}
			if (fee <= 0 || fee > u.get("balance").getAsDouble()) {
				return fail(1, "余额不足");
			}
			move(u, -fee, "提现", 0, 0);
			return ok();
		}
		case "pay/recharge": {
			String no = String.valueOf(id());
			JsonObject r = new JsonObject();
			r.addProperty("uid", u.get("uid").getAsInt());
			r.addProperty("amount", num(req, "amount"));
			r.addProperty("paid", false);
			recharges.put(no, r);
			JsonObject info = new JsonObject();
			info.addProperty("debug", 0);
			info.addProperty("_input_charset", "utf-8");
			info.addProperty("out_trade_no", Integer.parseInt(no));
			info.addProperty("total_fee", num(req, "amount"));
			info.addProperty("notify", root + "alipay/notify");
			info.addProperty("sign_type", "MD5");
			JsonObject o = ok();
			o.addProperty("info", info.toString());
			return o;
		}
		default:
			return fail(404, "未知的请求: " + path);
		}
	}

	/** The user who pays an order: the other person for a 敲竹杠 order (son_type 5), else its owner. */
	private static int payer(JsonObject order) {
		if (order.has("son_type") && order.get("son_type").getAsInt() == 5 && order.has("ap_uid")
				&& !str(order, "ap_uid").isEmpty()) {
			return integer(order, "ap_uid", 0);
		}
		return order.get("uid").getAsInt();
	}

	private JsonObject around(JsonObject req) {
		JsonArray list = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("shops")) {
			JsonObject s = e.getAsJsonObject();
			if (!str(req, "tid").isEmpty() && !s.get("tid").getAsString().equals(str(req, "tid"))) {
				continue;
			}
			JsonObject row = new JsonObject();
			for (String k : new String[] { "logo", "com_name", "star_h", "cost_price", "free_price", "c_x", "c_y",
					"sign", "cid" }) {
				row.add(k, s.get(k));
			}
			row.add("comid", s.get("cid"));
			row.add("tel", s.get("com_tel"));
			row.add("name", s.get("com_name"));
			list.add(row);
		}
		JsonObject o = ok();
		o.add("list", list);
		return o;
	}

	private JsonObject apply(JsonObject req, JsonObject u) {
		JsonObject shop = shop(str(req, "shop_uid"));
		if (shop == null) {
			return fail(1, "商家不存在");
		}
		if (str(req, "to_name").isEmpty() || str(req, "to_tel").isEmpty() || str(req, "to_addr").isEmpty()) {
			return fail(1, "请填写收货信息");
		}
		int oid = id();
		JsonObject o = new JsonObject();
		o.addProperty("id", String.valueOf(oid));
		o.addProperty("uid", u.get("uid").getAsInt());
		o.addProperty("comid", shop.get("cid").getAsString());
		o.add("cname", shop.get("com_name"));
		o.add("ctel", shop.get("com_tel"));
		o.add("cod", shop.get("cod"));
		for (String k : new String[] { "to_addr", "to_name", "to_tel", "city", "mark", "info", "remark", "ap_uid",
				"fuyan" }) {
			o.addProperty(k, str(req, k));
		}
		for (String k : new String[] { "son_type", "flag", "send_time" }) {
			o.addProperty(k, integer(req, k, 0));
		}
		o.addProperty("cost", str(req, "cost"));
		o.addProperty("add_cost", 0);
		o.addProperty("buy_list", str(req, "data"));
		o.addProperty("buy_info", str(req, "info"));
		o.addProperty("status", 0);
		o.addProperty("publish_t", String.valueOf(now()));
		o.addProperty("upj", 0);
		o.addProperty("cpj", 0);
		o.addProperty("couprice", 0);
		o.add("from_addr", shop.get("c_addr"));
		o.addProperty("from_x", shop.get("c_x").getAsString());
		o.addProperty("from_y", shop.get("c_y").getAsString());
		orders.put(oid, o);
		int other = payer(o);
		if (!str(req, "ap_uid").isEmpty() && integer(req, "ap_uid", 0) != u.get("uid").getAsInt()) {
			int target = integer(req, "ap_uid", 0);
			push(target, other == target ? 10 : 20, u.get("nick").getAsString() + "给您发来一个订单", o,
					u.get("uid").getAsInt());
		}
		JsonObject simple = new JsonObject();
		simple.addProperty("id", String.valueOf(oid));
		simple.addProperty("uid", String.valueOf(u.get("uid").getAsInt()));
		simple.addProperty("cost", str(req, "cost"));
		JsonArray list = new JsonArray();
		list.add(simple);
		JsonObject r = ok();
		r.add("orders", list);
		return r;
	}

	private JsonObject agree(JsonObject req, JsonObject u) {
		List<JsonObject> paying = new ArrayList<>();
		double total = 0;
		for (String id : str(req, "ids").split(",")) {
			JsonObject order = orders.get(toInt(id.trim(), -1));
			if (order == null || order.get("status").getAsInt() != 0) {
				return fail(1, "订单已处理");
			}
			paying.add(order);
			total += Double.parseDouble(order.get("cost").getAsString());
		}
		// without a trade password the orders are paid on delivery, where every shop takes that
		if (str(req, "pay_pwd").isEmpty()) {
			for (JsonObject order : paying) {
				if (order.get("cod").getAsInt() != 1) {
					return fail(1, "该商家不支持货到付款");
				}
			}
			for (JsonObject order : paying) {
				order.addProperty("status", 1);
			}
			return ok();
		}
		if (!u.get("passwd").getAsString().equals(str(req, "pay_pwd"))) {
			return fail(1, "交易密码错误");
		}
		JsonObject coupon = null;
		for (JsonObject c : coupons.getOrDefault(u.get("uid").getAsInt(), new ArrayList<>())) {
			if (c.get("id").getAsString().equals(str(req, "coupon_id")) && c.get("used").getAsInt() == 0) {
				coupon = c;
			}
		}
		double off = coupon == null ? 0 : Math.min(total, coupon.get("price").getAsDouble());
		if (total - off > u.get("balance").getAsDouble()) {
			return fail(1, "余额不足，请充值");
		}
		if (coupon != null) {
			coupon.addProperty("used", 1);
		}
		for (JsonObject order : paying) {
			order.addProperty("status", 1);
			if (off > 0) {
				order.addProperty("couprice", off);
			}
			if (order.get("uid").getAsInt() != u.get("uid").getAsInt()) {
				push(order.get("uid").getAsInt(), 12, u.get("nick").getAsString() + "已为您付款", order, u.get("uid").getAsInt());
			}
		}
		move(u, -(total - off), "订单支付", integer(paying.get(0), "id", 0), off);
		return ok();
	}

	private JsonObject finance(JsonObject req, JsonObject u) {
		JsonObject o = page(ledger.getOrDefault(u.get("uid").getAsInt(), new ArrayList<>()), req);
		double cost = 0, income = 0;
		for (JsonObject l : ledger.getOrDefault(u.get("uid").getAsInt(), new ArrayList<>())) {
			if (l.get("type").getAsString().equals("1")) {
				income += l.get("from_balance").getAsDouble();
			} else {
				cost += l.get("from_balance").getAsDouble();
			}
		}
		JsonObject info = new JsonObject();
		info.addProperty("balance", String.format("%.2f", u.get("balance").getAsDouble()));
		info.addProperty("frozen", String.format("%.2f", u.get("frozen").getAsDouble()));
		info.addProperty("cost", String.format("%.2f", cost));
		info.addProperty("income", String.format("%.2f", income));
		info.addProperty("name", u.get("nick").getAsString());
		info.addProperty("isbind", accounts.getOrDefault(u.get("uid").getAsInt(), new ArrayList<>()).isEmpty() ? 0 : 1);
		info.addProperty("lv", 0.01);
		o.add("info", info);
		return o;
	}

	private JsonObject bind(boolean rebind, JsonObject req, JsonObject u) {
		List<JsonObject> list = accounts.computeIfAbsent(u.get("uid").getAsInt(), k -> new ArrayList<>());
		if (str(req, "account").isEmpty() || str(req, "uname").isEmpty()) {
			return fail(1, "请填写账号和姓名");
		}
		if (rebind) {
			if (!str(req, "code").isEmpty() && !codeMatches(signs.get(str(req, "sign")), req)) {
				return fail(1, "验证码错误");
			}
			list.removeIf(a -> a.get("id").getAsString().equals(str(req, "id")));
		}
		JsonObject a = new JsonObject();
		a.addProperty("id", id());
		a.addProperty("uid", u.get("uid").getAsString());
		a.addProperty("account", str(req, "account"));
		a.addProperty("type", str(req, "way"));
		a.addProperty("tname", "支付宝");
		a.addProperty("mark", 1);
		a.addProperty("uname", str(req, "uname"));
		a.addProperty("btime", String.valueOf(now()));
		list.add(a);
		return ok();
	}
}
