// Stand-in for the app's HTTP JSON backend under /TuFun/, which cannot be had here: a small in-memory server (see the class comment).
package tufang.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the app's HTTP JSON backend under /TuFun/ (accounts, SMS codes, uploads, houses, small maps,
 * agents, wallet and payments), which cannot be had. In memory, on 127.0.0.1; seed data in tufang-seed.json.
 * SMS codes are printed to stdout (standing in for the SMS gateway). Cookie PHPSESSID = session.
 * Routes (after /TuFun/): params read -> reply. S = needs a login session, else code 302.
 *  web/galsavio/user/register          action=getCodeRegister, phone -> data.PHPSESSID (code session);
 *                                      action=register, phone, password, identifyCode, type (1|2), cookie=code session -> data USER
 *  web/galsavio/user/login             userName, password, lat, lng -> data USER + PHPSESSID
 *  web/galsavio/user/getInfo      S    -> data USER
 *  web/galsavio/user/editInfo     S    nickName, sex, headPic, thumbPic, companyName, email (present ones) -> data USER
 *  web/galsavio/user/changePassword S  oldPassword, newPassword
 *  web/galsavio/user/logout       S
 *  web/galsavio/user/forgetPassword    action=getCodeForgetPassword, phone -> data.PHPSESSID;
 *                                      action=changePassword, phone, newPassword, identifyCode, cookie=code session
 *  web/galsavio/user/getUserName  S    -> data.nickName
 *  web/galsavio/user/checkUserTimeOver S -> data {isIssue 1, surplusDayHousing} | 300 {isIssue 0}
 *  web/galsavio/user/updateLlng   S    lat, lng
 *  web/galsavio/user/getDelegationLlng lat, lng -> data [LOCATIONMAP] (agents near)
 *  web/galsavio/user/getDelegationById id -> data AGENT
 *  web/galsavio/picture/upload         files "0".. -> data [url]
 *  web/galsavio/picture/uploadAndGetThumb  file "0" (nickName, type unused) -> data [{picThumb}] (relative)
 *  web/tufun/housing/getMapCity        -> data [CITY]
 *  web/tufun/housing/getCityCodeByLlng lat, lng -> data CITY
 *  web/tufun/housing/getLLngByCityName cityName -> data LLING
 *  web/tufun/housing/getHousingCategory type -> data {housingType, houseType, fitment}
 *  web/tufun/housing/getHouseTypeConfig | getFitmentConfig | getHouseAreaConfig | getFloorConfig -> data [..]
 *  web/tufun/housing/getPriceConfig    type -> data [HOUSEPRICE]
 *  web/tufun/housing/getAdversiting    cityCode -> data [ADVERTISE]
 *  web/tufun/housing/issueHousing S    buildingName, type, area, region, housingType, houseType, fitment, totalFloor,
 *                                      floor, price, address, description, thumbPic, files "0".."8" -> data.id
 *  web/tufun/housing/editHousing  S    id + the issue params except type -> data.id
 *  web/tufun/housing/deleteHousing S   idList
 *  web/tufun/housing/refreshHousing S  id
 *  web/tufun/housing/getHousingById    id -> data HOUSING + data.user HOUSEUSER, top-level user
 *  web/tufun/housing/getHousingList    pageNum, catId, type, region -> data [HOUSING], page
 *  web/tufun/housing/getHousingManagerList S pageNum, phpsession -> data [HOUSING], page, count ISSUECOUNT (+ top-level refreshCount, issueCount)
 *  web/tufun/housing/searchHousing     type, typeId, priceId, areaId, fitmentId, floorId, region, pageNum -> data, page
 *  web/tufun/housing/searchHousingByKeyWord type, keyWord, region, pageNum -> data, page
 *  web/tufun/housing/complaintHousing  content, id
 *  web/tufun/sharing                   id (titile ignored) -> HTML page
 *  web/tufun/smallMap/issueSmallMap S  buildingName, mapMark, lat, lng, region, thumbPic, files "0".. -> data.id
 *  web/tufun/smallMap/getSmallMapManageList S pageNum, phpsession -> page, smallMap [SMALLMAP]
 *  web/tufun/smallMap/deleteSmallMap S idList
 *  web/tufun/smallMap/getSmallMapList  region, lat, lng -> data [LOCATIONMAP]
 *  web/tufun/smallMap/getSmallImg      id -> buildingName, smallMap [MAPTHUMB], advertising [{picPath}]
 *  web/tufun/smallMap/searchSmallMap   keyWord, cityCode -> data [LOCATIONMAP]
 *  web/tufun/wallet/getSurplusDays S   -> data SURPLUSDAYS
 *  web/tufun/wallet/getchargeWallet    type -> data [PACKAGE]
 *  web/tufun/wallet/getSumMoney   S    id, type | monthNum, type -> data.sumMoney
 *  web/tufun/pay/createWxOrder    S    money, body, payWay, type -> data WXPAY (prepayid = order number)
 *  web/tufun/pay/createOrder      S    price, name, subject, type, stype -> data {orderNo, orderInfo}
 *  web/tufun/pay/weixReturnUrl | AlireturnUrl  out_trade_no (form, query or WeChat XML) -> "<xml>..SUCCESS" | "success"
 *  web/tufun/wallet/getChargeRecord S  -> data [DATERECORD]
 *  web/tufun/wallet/deleteAll     S
 */
public class TuFangServer {
	static final long DAY = 86400000L;
	static final int PAGE = 5;
	static final int[] ISSUE_QUOTA = {0, 3, 30}, REFRESH_QUOTA = {0, 0, 10};
	static final String WX_APPID = "YOUR_WECHAT_APP_ID", WX_PARTNER = "1900000109", WX_KEY = "tufang-standin-key";
	static final Pattern XML = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[)?([^<\\]]*)(?:\\]\\]>)?</\\1>");

	static class User { int id, role, sex = 1, refreshLeft; String phone, password, nickName = "", email = "", companyName = "", headPic = "", thumbPic = "", refreshDay = ""; Double lat, lng; long housingExpiry, delegationExpiry; }
	static class House { int id, userId, type, catId, layoutId, fitmentId, floor, totalFloor, scanNum; double area, price; String buildingName = "", region = "75", address = "", description = "", thumbPic = ""; List<String> pics = new ArrayList<>(); long refreshed; }
	static class SmallMap { int id, userId, isCheck; String buildingName, mapMark, region, lat, lng, thumbPic; List<String> pics; long created; }
	static class Order { String no, body, payWay; int userId, type, months; double money; boolean paid; long paidAt; }
	static class Req { String host, sid; User user; Map<String, String> p = new HashMap<>(); TreeMap<String, byte[]> files = new TreeMap<>(Comparator.comparing(String::length).thenComparing(s -> s)); }
	static class Fail extends RuntimeException { final String code; Fail(String code, String msg) { super(msg); this.code = code; } }

	final JSONObject seed;
	HttpServer http;
	final Random rnd = new Random();
	int nextId = 1;
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, Integer> logins = new HashMap<>();
	final Map<String, String[]> codes = new HashMap<>(); // code session -> {purpose, phone, code}
	final Map<String, String> lastCodes = new HashMap<>();
	final Map<Integer, House> houses = new LinkedHashMap<>();
	final Map<Integer, SmallMap> maps = new LinkedHashMap<>();
	final Map<String, Order> orders = new HashMap<>();
	final List<Order> records = new ArrayList<>();
	final List<JSONObject> complaints = new ArrayList<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, double[]> quotes = new HashMap<>(); // "userId/type" -> {months, money}

	TuFangServer() {
		try {
			seed = new JSONObject(new String(resource("/tufang-seed.json"), UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("tufang-seed.json not on the classpath", e);
		}
	}

	public static TuFangServer start(int port) {
		TuFangServer s = new TuFangServer();
		try {
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.http.createContext("/TuFun/", s::handle);
		s.http.start();
		return s;
	}

	public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/TuFun/"; }

	public void stop() { http.stop(0); }

	public synchronized String lastCode(String phone) { return lastCodes.get(phone); }

	public static void main(String[] args) throws InterruptedException {
		TuFangServer s = start(Integer.parseInt(System.getProperty("tufang.server.port", "8080")));
		System.out.println("TuFangServer listening at " + s.baseUrl());
		Thread.currentThread().join();
	}

	// ---- transport ----

	void handle(HttpExchange ex) throws IOException {
		Object[] a = answer(ex);
		if (a == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] b = (byte[]) a[1];
		ex.getResponseHeaders().set("Content-Type", (String) a[0]);
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	synchronized Object[] answer(HttpExchange ex) {
		String path = ex.getRequestURI().getPath().replaceFirst("^/TuFun/", "");
		Object o;
		try {
			if (path.startsWith("upload/") || path.startsWith("static/")) {
				byte[] b = path.startsWith("upload/") ? files.get(path) : resource("/" + path.substring(7));
				return b == null ? null : new Object[] {path.endsWith(".png") ? "image/png" : "image/jpeg", b};
			}
			o = route(path, parse(ex));
		} catch (Fail f) {
			o = reply(f.code, f.getMessage(), null);
		} catch (Exception e) {
			e.printStackTrace();
			o = reply("300", "请求参数错误", null);
		}
		String s = o.toString();
		String type = o instanceof JSONObject ? "application/json" : s.startsWith("<!") ? "text/html" : s.startsWith("<xml") ? "text/xml" : "text/plain";
		return new Object[] {type + "; charset=utf-8", s.getBytes(UTF_8)};
	}

	Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.host = ex.getRequestHeaders().getFirst("Host");
		if (r.host == null) r.host = "127.0.0.1:" + http.getAddress().getPort();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) form(new String(q.getBytes(ISO_8859_1), UTF_8), r);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (ct.contains("boundary=")) {
			multipart(body, ct.replaceAll(".*boundary=\"?([^\";]*).*", "$1"), r);
		} else if (body.length > 0 && body[0] == '<') { // a WeChat-style XML payment notice
			Matcher m = XML.matcher(new String(body, UTF_8));
			while (m.find()) r.p.put(m.group(1), m.group(2));
		} else {
			form(new String(body, UTF_8), r);
		}
		Matcher m = Pattern.compile("PHPSESSID=([^;\\s]*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
		r.sid = m.find() ? m.group(1) : "";
		Integer uid = logins.get(r.sid);
		if (uid == null && r.p.get("phpsession") != null) uid = logins.get(r.p.get("phpsession"));
		r.user = uid == null ? null : users.get(uid);
		return r;
	}

	static void form(String q, Req r) {
		for (String kv : q.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			r.p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s; // e.g. a bare '%' in the unencoded share title
		}
	}

	/** Lenient parser for AQuery's hand-written multipart body (boundary "*****"). */
	static void multipart(byte[] body, String boundary, Req r) {
		Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), v = part.substring(h + 4);
			Matcher m = name.matcher(head);
			if (!m.find()) continue;
			if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
			byte[] b = v.getBytes(ISO_8859_1);
			if (head.contains("filename=")) r.files.put(m.group(1), b);
			else r.p.put(m.group(1), new String(b, UTF_8));
		}
	}

	static byte[] resource(String name) throws IOException {
		try (InputStream in = TuFangServer.class.getResourceAsStream(name)) {
			return in == null ? null : in.readAllBytes();
		}
	}

	// ---- JSON helpers ----

	static JSONObject put(JSONObject o, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
			return o;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static JSONObject j(Object... kv) { return put(new JSONObject(), kv); }

	static JSONObject reply(String code, String msg, Object data, Object... extra) {
		return put(j("status", j("code", code, "message", msg), "data", data), extra);
	}

	static JSONObject ok(Object data, Object... extra) { return reply("200", "操作成功", data, extra); }

	static JSONObject fail(String msg) { return reply("300", msg, null); }

	List<JSONObject> rows(String table) {
		JSONArray a = seed.optJSONArray(table);
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
		return l;
	}

	JSONArray arr(String table, Predicate<JSONObject> f) {
		JSONArray a = new JSONArray();
		for (JSONObject o : rows(table)) if (f.test(o)) a.put(o);
		return a;
	}

	JSONObject find(String table, String key, Object v) {
		for (JSONObject o : rows(table)) if (o.optString(key).equals(String.valueOf(v))) return o;
		return null;
	}

	String name(String table, int id) {
		JSONObject o = find(table, "id", id);
		return o == null ? "" : o.optString("name");
	}

	// ---- small helpers ----

	static long now() { return System.currentTimeMillis(); }

	static String fmt(String pattern, long t) { return new SimpleDateFormat(pattern).format(new Date(t)); }

	static String num(double d) { return java.math.BigDecimal.valueOf(d).stripTrailingZeros().toPlainString(); }

	static int num(Req r, String k, int def) {
		String v = r.p.get(k);
		return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
	}

	static String get(Req r, String k) {
		String v = r.p.get(k);
		return v == null || v.isEmpty() ? null : v;
	}

	static Double dbl(String v) {
		try {
			return Double.valueOf(v);
		} catch (Exception e) {
			return null;
		}
	}

	static boolean near(Double lat, Double lng, Double la, Double ln) {
		return la == null || ln == null || lat != null && lng != null && Math.abs(lat - la) <= 0.2 && Math.abs(lng - ln) <= 0.2;
	}

	static List<Integer> ids(String list) {
		List<Integer> l = new ArrayList<>();
		Matcher m = Pattern.compile("\\d+").matcher(String.valueOf(list));
		while (m.find()) l.add(Integer.valueOf(m.group()));
		return l;
	}

	static long days(long expiry) { return expiry <= now() ? 0 : (expiry - now() + DAY - 1) / DAY; }

	static String abs(Req r, String p) { return p == null || p.isEmpty() || p.startsWith("http") ? p : "http://" + r.host + "/TuFun/" + p; }

	static String esc(String s) { return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

	String sid() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 26; i++) b.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(rnd.nextInt(36)));
		return b.toString();
	}

	User need(Req r) {
		if (r.user == null) throw new Fail("302", "请先登录");
		return r.user;
	}

	User byPhone(String phone) {
		for (User u : users.values()) if (u.phone.equals(phone)) return u;
		return null;
	}

	static String name(User u) { return u.nickName.isEmpty() ? u.phone : u.nickName; }

	static void locate(User u, Req r) {
		Double la = dbl(r.p.get("lat")), ln = dbl(r.p.get("lng"));
		if (la != null && ln != null) { u.lat = la; u.lng = ln; }
	}

	int issueLeft(User u) {
		int n = 0;
		for (House h : houses.values()) if (h.userId == u.id) n++;
		return Math.max(0, ISSUE_QUOTA[u.role] - n);
	}

	int refreshLeft(User u) {
		String day = fmt("yyyy-MM-dd", now());
		if (!day.equals(u.refreshDay)) { u.refreshDay = day; u.refreshLeft = REFRESH_QUOTA[u.role]; }
		return u.refreshLeft;
	}

	/** Stores the uploaded file parts (empty text parts of failed pictures are skipped) and returns their paths. */
	List<String> saveFiles(Req r) {
		List<String> l = new ArrayList<>();
		for (byte[] b : r.files.values()) l.add(save(b, "upload/"));
		return l;
	}

	String save(byte[] b, String dir) {
		String p = dir + (nextId++) + (b.length > 1 && b[0] == (byte) 0x89 && b[1] == 'P' ? ".png" : ".jpg");
		files.put(p, b);
		return p;
	}

	String thumb(byte[] b) throws IOException {
		BufferedImage img;
		try {
			img = ImageIO.read(new ByteArrayInputStream(b));
		} catch (IOException e) {
			img = null; // not a picture ImageIO can read: kept as it came
		}
		if (img != null && img.getWidth() > 300) {
			int h = Math.max(1, img.getHeight() * 300 / img.getWidth());
			BufferedImage t = new BufferedImage(300, h, BufferedImage.TYPE_INT_RGB);
			t.getGraphics().drawImage(img.getScaledInstance(300, h, Image.SCALE_SMOOTH), 0, 0, null);
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			ImageIO.write(t, "jpg", o);
			b = o.toByteArray();
		}
		return save(b, "upload/thumb/");
	}

	JSONArray pics(List<String> l, Req r) {
		JSONArray a = new JSONArray();
		for (String p : l) a.put(j("picPath", abs(r, p)));
		return a;
	}

	<T> List<T> slice(List<T> l, Req r) {
		int from = Math.min(l.size(), (Math.max(1, num(r, "pageNum", 1)) - 1) * PAGE);
		return l.subList(from, Math.min(l.size(), from + PAGE));
	}

	JSONObject pageOf(List<?> l, Req r) {
		int p = Math.max(1, num(r, "pageNum", 1)), max = Math.max(1, (l.size() + PAGE - 1) / PAGE);
		return j("currentPage", p, "prePage", Math.max(1, p - 1), "nextPage", Math.min(max, p + 1), "maxPage", max);
	}

	// ---- routes ----

	Object route(String path, Req r) throws Exception {
		switch (path) {
		case "web/galsavio/user/register": return register(r);
		case "web/galsavio/user/login": return login(r);
		case "web/galsavio/user/getInfo": return ok(user(need(r), r));
		case "web/galsavio/user/editInfo": return editInfo(r);
		case "web/galsavio/user/changePassword": return changePassword(r);
		case "web/galsavio/user/logout": need(r); logins.remove(r.sid); return ok(null);
		case "web/galsavio/user/forgetPassword": return forgetPassword(r);
		case "web/galsavio/user/getUserName": return ok(j("nickName", name(need(r))));
		case "web/galsavio/user/checkUserTimeOver": {
			User u = need(r);
			if (u.housingExpiry <= now()) return reply("300", "您的余额不足，请充值", j("isIssue", 0));
			return ok(j("isIssue", 1, "surplusDayHousing", "" + days(u.housingExpiry)));
		}
		case "web/galsavio/user/updateLlng": locate(need(r), r); return ok(null);
		case "web/galsavio/user/getDelegationLlng": {
			Double la = dbl(r.p.get("lat")), ln = dbl(r.p.get("lng"));
			JSONArray a = new JSONArray();
			for (User u : users.values())
				if (u.role == 2 && u.lat != null && near(u.lat, u.lng, la, ln)) a.put(j("id", u.id, "lat", "" + u.lat, "lng", "" + u.lng, "buildingName", name(u)));
			return ok(a);
		}
		case "web/galsavio/user/getDelegationById": {
			User u = users.get(num(r, "id", 0));
			if (u == null || u.role != 2) return fail("经纪人不存在");
			return ok(j("thumbPic", abs(r, u.thumbPic), "headPic", abs(r, u.headPic), "nickName", u.nickName, "userName", u.phone));
		}
		case "web/galsavio/picture/upload": {
			JSONArray a = new JSONArray();
			for (String p : saveFiles(r)) a.put(abs(r, p));
			if (a.length() == 0 && r.user != null && !r.user.headPic.isEmpty()) a.put(r.user.headPic);
			return a.length() == 0 ? fail("请选择图片") : ok(a);
		}
		case "web/galsavio/picture/uploadAndGetThumb":
			if (r.files.isEmpty()) return fail("请选择图片");
			return ok(new JSONArray().put(j("picThumb", thumb(r.files.firstEntry().getValue()))));
		case "web/tufun/housing/getMapCity": return ok(seed.optJSONArray("cities"));
		case "web/tufun/housing/getCityCodeByLlng": return ok(nearestCity(dbl(r.p.get("lat")), dbl(r.p.get("lng"))));
		case "web/tufun/housing/getLLngByCityName": {
			String n = String.valueOf(r.p.get("cityName")).replaceAll("市$", "");
			JSONObject c = find("cities", "cityName", n);
			JSONObject d = c == null ? find("cities", "cityCode", "75") : c;
			return ok(j("lat", d.optString("lat"), "lng", d.optString("lng"), "errorno", c == null ? "1" : "0"));
		}
		case "web/tufun/housing/getHousingCategory": {
			int type = num(r, "type", 1);
			return ok(j("housingType", arr("categories", o -> o.optInt("type") == type), "houseType", arr("layouts", o -> o.optInt("id") > 1),
					"fitment", arr("fitments", o -> o.optInt("id") > 1)));
		}
		case "web/tufun/housing/getHouseTypeConfig": return ok(seed.optJSONArray("layouts"));
		case "web/tufun/housing/getFitmentConfig": return ok(seed.optJSONArray("fitments"));
		case "web/tufun/housing/getHouseAreaConfig": return ok(seed.optJSONArray("areas"));
		case "web/tufun/housing/getFloorConfig": return ok(seed.optJSONArray("floors"));
		case "web/tufun/housing/getPriceConfig": {
			int type = num(r, "type", 0);
			return ok(arr("prices", o -> type == 0 || o.optInt("type") == type));
		}
		case "web/tufun/housing/getAdversiting": {
			JSONArray a = new JSONArray();
			for (JSONObject o : adverts(r.p.get("cityCode"))) a.put(j("id", o.optInt("id"), "path", abs(r, "static/" + o.optString("pic"))));
			return ok(a);
		}
		case "web/tufun/housing/issueHousing": return issueHousing(r);
		case "web/tufun/housing/editHousing": {
			House h = ownHouse(r, num(r, "id", 0));
			fill(h, r);
			return ok(j("id", h.id));
		}
		case "web/tufun/housing/deleteHousing": {
			User u = need(r);
			for (int id : ids(r.p.get("idList"))) if (houses.containsKey(id) && houses.get(id).userId == u.id) houses.remove(id);
			return ok(null);
		}
		case "web/tufun/housing/refreshHousing": {
			House h = ownHouse(r, num(r, "id", 0));
			if (refreshLeft(r.user) <= 0) return fail("没有剩余刷新次数了");
			r.user.refreshLeft--;
			h.refreshed = now();
			return ok(null);
		}
		case "web/tufun/housing/getHousingById": {
			House h = houses.get(num(r, "id", 0));
			if (h == null) return fail("房源不存在或已删除");
			h.scanNum++;
			User o = users.get(h.userId);
			JSONObject hu = j("userId", o.id, "userName", name(o), "isDelegation", o.role == 2 ? "1" : "0", "phone", o.phone, "pic", abs(r, o.headPic));
			return ok(put(house(h, r), "user", hu), "user", hu);
		}
		case "web/tufun/housing/getHousingList": {
			int type = num(r, "type", 0), cat = num(r, "catId", 0);
			String region = get(r, "region");
			return houses(r, h -> (type == 0 || h.type == type) && (cat == 0 || h.catId == cat) && (region == null || region.equals(h.region)));
		}
		case "web/tufun/housing/getHousingManagerList": {
			User u = need(r);
			int refresh = refreshLeft(u), issue = issueLeft(u);
			return put(houses(r, h -> h.userId == u.id), "count", j("refreshCount", refresh, "issueCount", issue), "refreshCount", refresh, "issueCount", issue);
		}
		case "web/tufun/housing/searchHousing": {
			int type = num(r, "type", 0), layout = num(r, "typeId", 0), fit = num(r, "fitmentId", 0);
			int price = num(r, "priceId", 0), area = num(r, "areaId", 0), floor = num(r, "floorId", 0);
			String region = get(r, "region");
			return houses(r, h -> (type == 0 || h.type == type) && (region == null || region.equals(h.region)) && (layout <= 1 || h.layoutId == layout)
					&& (fit <= 1 || h.fitmentId == fit) && in("prices", price, h.price) && in("areas", area, h.area) && in("floors", floor, h.floor));
		}
		case "web/tufun/housing/searchHousingByKeyWord": {
			int type = num(r, "type", 0);
			String kw = r.p.getOrDefault("keyWord", ""), region = get(r, "region");
			return houses(r, h -> (type == 0 || h.type == type) && (region == null || region.equals(h.region))
					&& (h.buildingName.contains(kw) || h.address.contains(kw) || h.description.contains(kw)));
		}
		case "web/tufun/housing/complaintHousing":
			if (get(r, "content") == null) return fail("请填写投诉内容");
			complaints.add(j("housingId", num(r, "id", 0), "userId", r.user == null ? null : r.user.id, "content", r.p.get("content"), "time", now()));
			return ok(null);
		case "web/tufun/sharing": return sharing(r);
		case "web/tufun/smallMap/issueSmallMap": {
			SmallMap m = new SmallMap();
			m.userId = need(r).id;
			m.id = nextId++;
			m.buildingName = r.p.getOrDefault("buildingName", "");
			m.mapMark = r.p.getOrDefault("mapMark", "");
			m.lat = r.p.getOrDefault("lat", "0");
			m.lng = r.p.getOrDefault("lng", "0");
			m.region = get(r, "region") == null ? "75" : r.p.get("region");
			m.thumbPic = r.p.getOrDefault("thumbPic", "");
			m.pics = saveFiles(r);
			m.created = now();
			maps.put(m.id, m);
			return ok(j("id", m.id));
		}
		case "web/tufun/smallMap/getSmallMapManageList": {
			User u = need(r);
			List<SmallMap> l = new ArrayList<>();
			for (SmallMap m : maps.values()) if (m.userId == u.id) l.add(0, m);
			JSONArray a = new JSONArray();
			for (SmallMap m : slice(l, r))
				a.put(j("id", m.id, "userId", m.userId, "buildingName", m.buildingName, "mapMark", m.mapMark, "userName", name(u), "lat", m.lat, "lng", m.lng,
						"time", fmt("yyyy-MM-dd HH:mm", m.created), "thumbPic", abs(r, m.thumbPic), "isCheck", m.isCheck, "imgFile", pics(m.pics, r)));
			return ok(null, "page", pageOf(l, r), "smallMap", a);
		}
		case "web/tufun/smallMap/deleteSmallMap": {
			User u = need(r);
			for (int id : ids(r.p.get("idList"))) if (maps.containsKey(id) && maps.get(id).userId == u.id) maps.remove(id);
			return ok(null);
		}
		case "web/tufun/smallMap/getSmallMapList": {
			String region = get(r, "region");
			Double la = dbl(r.p.get("lat")), ln = dbl(r.p.get("lng"));
			return ok(locations(m -> (region == null || region.equals(m.region)) && near(dbl(m.lat), dbl(m.lng), la, ln)));
		}
		case "web/tufun/smallMap/searchSmallMap": {
			String kw = r.p.getOrDefault("keyWord", ""), city = get(r, "cityCode");
			return ok(locations(m -> (city == null || city.equals(m.region)) && (m.buildingName.contains(kw) || m.mapMark.contains(kw))));
		}
		case "web/tufun/smallMap/getSmallImg": {
			SmallMap m = maps.get(num(r, "id", 0));
			if (m == null) return fail("小图不存在");
			JSONArray thumbs = new JSONArray(), ads = new JSONArray();
			for (int i = 0; i < m.pics.size(); i++) thumbs.put(j("id", i + 1, "smallMapId", m.id, "picPath", abs(r, m.pics.get(i))));
			for (JSONObject o : adverts(m.region)) ads.put(j("picPath", abs(r, "static/" + o.optString("pic"))));
			return ok(null, "buildingName", m.buildingName, "smallMap", thumbs, "advertising", ads);
		}
		case "web/tufun/wallet/getSurplusDays": {
			User u = need(r);
			return ok(j("surplusDayHousing", "" + days(u.housingExpiry), "surplusDayDeletegion", "" + days(u.delegationExpiry)));
		}
		case "web/tufun/wallet/getchargeWallet": {
			int type = num(r, "type", 1);
			return ok(arr("packages", o -> o.optInt("type") == type));
		}
		case "web/tufun/wallet/getSumMoney": return sumMoney(r);
		case "web/tufun/pay/createWxOrder": {
			Order o = order(r, "微信", r.p.get("body"));
			String ts = "" + now() / 1000, nonce = sid();
			String sign = md5("appid=" + WX_APPID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + WX_PARTNER + "&prepayid=" + o.no + "&timestamp=" + ts + "&key=" + WX_KEY);
			return ok(j("appid", WX_APPID, "partnerid", WX_PARTNER, "prepayid", o.no, "noncestr", nonce, "timestamp", ts, "package", "Sign=WXPay", "sign", sign));
		}
		case "web/tufun/pay/createOrder": {
			Order o = order(r, "支付宝", r.p.get("subject"));
			// An order string for Alipay's mobile.securitypay.pay service normally ends with sign
			// and sign_type fields; this one carries no signature.
			String info = "partner=\"" + WX_PARTNER + "\"&out_trade_no=\"" + o.no + "\"&subject=\"" + o.body + "\"&body=\"" + o.body + "\"&total_fee=\""
					+ money(o.money) + "\"&notify_url=\"http://" + r.host + "/TuFun/web/tufun/pay/AlireturnUrl\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
			return ok(j("orderNo", o.no, "orderInfo", info));
		}
		case "web/tufun/pay/weixReturnUrl": return paid(r) ? "<xml><return_code><![CDATA[SUCCESS]]></return_code></xml>" : "<xml><return_code><![CDATA[FAIL]]></return_code></xml>";
		case "web/tufun/pay/AlireturnUrl": return paid(r) ? "success" : "fail";
		case "web/tufun/wallet/getChargeRecord": {
			User u = need(r);
			Map<String, JSONArray> months = new LinkedHashMap<>();
			for (int i = records.size() - 1; i >= 0; i--) {
				Order o = records.get(i);
				if (o.userId != u.id) continue;
				months.computeIfAbsent(fmt("yyyy年MM月", o.paidAt), k -> new JSONArray()).put(j("money", money(o.money),
						"time", fmt("yyyy-MM-dd HH:mm", o.paidAt), "chargeType", o.type == 2 ? "委托代办服务" : "经纪人服务"));
			}
			JSONArray a = new JSONArray();
			for (Map.Entry<String, JSONArray> e : months.entrySet()) a.put(j("timeZH", e.getKey(), "detail", e.getValue()));
			return ok(a);
		}
		case "web/tufun/wallet/deleteAll": {
			User u = need(r);
			records.removeIf(o -> o.userId == u.id);
			return ok(null);
		}
		default: return fail("接口不存在");
		}
	}

	// ---- accounts ----

	JSONObject user(User u, Req r) {
		return j("userId", u.id, "userName", u.phone, "nickName", u.nickName, "headPic", abs(r, u.headPic), "thumbPic", abs(r, u.thumbPic), "sex", u.sex,
				"companyName", u.companyName, "email", u.email, "role", u.role, "isDelegation", u.role == 2 ? 1 : 0);
	}

	JSONObject sendCode(String purpose, String phone) {
		if (phone == null || !phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
		String sid = sid(), code = String.format("%06d", rnd.nextInt(1000000));
		codes.put(sid, new String[] {purpose, phone, code});
		lastCodes.put(phone, code);
		System.out.println("[TuFangServer SMS] " + phone + " 验证码: " + code);
		return ok(j("PHPSESSID", sid));
	}

	void checkCode(Req r, String purpose) {
		String[] c = codes.get(r.sid);
		if (c == null || !c[0].equals(purpose) || !c[1].equals(r.p.get("phone")) || !c[2].equals(r.p.get("identifyCode"))) throw new Fail("300", "验证码错误");
		codes.remove(r.sid);
	}

	JSONObject register(Req r) {
		String phone = r.p.get("phone"), pwd = r.p.get("password");
		if (byPhone(phone) != null) return fail("该手机号已注册");
		if ("getCodeRegister".equals(r.p.get("action"))) return sendCode("register", phone);
		if (pwd == null || pwd.length() < 6) return fail("密码至少6位");
		checkCode(r, "register");
		User u = new User();
		u.id = nextId++;
		u.phone = phone;
		u.password = pwd;
		u.role = num(r, "type", 1) == 2 ? 2 : 1;
		users.put(u.id, u);
		return ok(user(u, r));
	}

	JSONObject login(Req r) {
		User u = byPhone(r.p.get("userName"));
		if (u == null || !u.password.equals(r.p.get("password"))) return fail("用户名或密码错误");
		locate(u, r);
		String sid = sid();
		logins.put(sid, u.id);
		return ok(put(user(u, r), "PHPSESSID", sid));
	}

	JSONObject editInfo(Req r) {
		User u = need(r);
		String v;
		if ((v = r.p.get("nickName")) != null) u.nickName = v;
		if ((v = get(r, "sex")) != null) u.sex = Integer.parseInt(v);
		if ((v = r.p.get("headPic")) != null) u.headPic = v;
		if ((v = r.p.get("thumbPic")) != null) u.thumbPic = v;
		if ((v = r.p.get("companyName")) != null) u.companyName = v;
		if ((v = r.p.get("email")) != null) u.email = v;
		return ok(user(u, r));
	}

	JSONObject changePassword(Req r) {
		User u = need(r);
		String n = r.p.get("newPassword");
		if (!u.password.equals(r.p.get("oldPassword"))) return fail("原密码错误");
		if (n == null || n.length() < 6) return fail("新密码至少6位");
		u.password = n;
		return ok(null);
	}

	JSONObject forgetPassword(Req r) {
		User u = byPhone(r.p.get("phone"));
		String n = r.p.get("newPassword");
		if (u == null) return fail("该手机号未注册");
		if ("getCodeForgetPassword".equals(r.p.get("action"))) return sendCode("forget", u.phone);
		if (n == null || n.length() < 6) return fail("新密码至少6位");
		checkCode(r, "forget");
		u.password = n;
		return ok(null);
	}

	// ---- houses ----

	JSONObject house(House h, Req r) {
		JSONObject city = find("cities", "cityCode", h.region);
		return j("id", h.id, "type", h.type, "buildingName", h.buildingName, "region", city == null ? h.region : city.optString("cityName"),
				"area", num(h.area) + "㎡", "floor", h.floor + "/" + h.totalFloor + "层", "housingType", name("categories", h.catId),
				"houseType", name("layouts", h.layoutId), "fitment", name("fitments", h.fitmentId),
				"price", num(h.price) + (h.type == 2 ? "万元" : h.catId == 3 ? "元/天" : "元/月"), "scanNum", h.scanNum, "address", h.address,
				"time", fmt("yyyy-MM-dd HH:mm", h.refreshed), "description", h.description, "thumbPic", abs(r, h.thumbPic), "imgFile", pics(h.pics, r));
	}

	JSONObject houses(Req r, Predicate<House> f) {
		List<House> l = new ArrayList<>();
		for (House h : houses.values()) if (f.test(h)) l.add(h);
		l.sort(Comparator.comparingLong((House h) -> -h.refreshed).thenComparingInt(h -> -h.id));
		JSONArray a = new JSONArray();
		for (House h : slice(l, r)) a.put(house(h, r));
		return ok(a, "page", pageOf(l, r));
	}

	boolean in(String table, int id, double v) {
		JSONObject o = find(table, "id", id);
		return o == null || v >= o.optDouble("min") && (o.optDouble("max") <= 0 || v < o.optDouble("max"));
	}

	House ownHouse(Req r, int id) {
		House h = houses.get(id);
		if (h == null || h.userId != need(r).id) throw new Fail("300", "房源不存在");
		return h;
	}

	JSONObject issueHousing(Req r) {
		User u = need(r);
		if (u.housingExpiry <= now()) return fail("您的余额不足，请充值");
		if (issueLeft(u) <= 0) return fail("发布次数已达上限");
		House h = new House();
		h.id = nextId++;
		h.userId = u.id;
		h.type = num(r, "type", 1) == 2 ? 2 : 1;
		h.refreshed = now();
		fill(h, r);
		houses.put(h.id, h);
		return ok(j("id", h.id));
	}

	/** Sets the fields the request carries; ids of 0, an empty thumbPic and no pictures keep what is there. */
	void fill(House h, Req r) {
		String v;
		if ((v = r.p.get("buildingName")) != null) h.buildingName = v;
		if ((v = get(r, "area")) != null) h.area = Double.parseDouble(v);
		if ((v = get(r, "price")) != null) h.price = Double.parseDouble(v);
		if ((v = r.p.get("region")) != null) h.region = v.isEmpty() ? "75" : v;
		if (num(r, "housingType", 0) > 0) h.catId = num(r, "housingType", 0);
		if (num(r, "houseType", 0) > 0) h.layoutId = num(r, "houseType", 0);
		if (num(r, "fitment", 0) > 0) h.fitmentId = num(r, "fitment", 0);
		if ((v = get(r, "floor")) != null) h.floor = Integer.parseInt(v);
		if ((v = get(r, "totalFloor")) != null) h.totalFloor = Integer.parseInt(v);
		if ((v = r.p.get("address")) != null) h.address = v;
		if ((v = r.p.get("description")) != null) h.description = v;
		if ((v = get(r, "thumbPic")) != null) h.thumbPic = v;
		List<String> pics = saveFiles(r);
		if (!pics.isEmpty()) h.pics = pics;
	}

	String sharing(Req r) {
		House h = houses.get(num(r, "id", 0));
		StringBuilder b = new StringBuilder();
		if (h == null) {
			b.append("<p>该房源不存在或已删除</p>");
		} else {
			JSONObject x = house(h, r);
			User o = users.get(h.userId);
			for (String p : h.pics) b.append("<img src=\"").append(esc(abs(r, p))).append("\" style=\"width:100%\">");
			b.append("<h2>").append(esc(h.buildingName)).append("</h2>");
			String[][] rows = {{"价格", x.optString("price")}, {"面积", x.optString("area")}, {"户型", x.optString("houseType")}, {"楼层", x.optString("floor")},
					{"装修", x.optString("fitment")}, {"区域", x.optString("region")}, {"地址", h.address}, {"描述", h.description}, {"联系人", name(o) + " " + o.phone}};
			for (String[] row : rows) b.append("<p>").append(row[0]).append("：").append(esc(row[1])).append("</p>");
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(h == null ? "图房" : h.buildingName) + "</title></head><body>" + b + "</body></html>";
	}

	// ---- small maps, cities, adverts ----

	JSONArray locations(Predicate<SmallMap> f) {
		JSONArray a = new JSONArray();
		for (SmallMap m : maps.values()) if (f.test(m)) a.put(j("id", m.id, "lat", m.lat, "lng", m.lng, "buildingName", m.buildingName));
		return a;
	}

	JSONObject nearestCity(Double lat, Double lng) {
		JSONObject best = find("cities", "cityCode", "75");
		double bd = Double.MAX_VALUE;
		for (JSONObject c : rows("cities")) {
			if (lat == null || lng == null) break;
			double d = Math.pow(c.optDouble("lat") - lat, 2) + Math.pow(c.optDouble("lng") - lng, 2);
			if (d < bd) { bd = d; best = c; }
		}
		return best;
	}

	List<JSONObject> adverts(String cityCode) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : rows("adverts")) if (o.optString("cityCode").isEmpty() || o.optString("cityCode").equals(cityCode)) l.add(o);
		return l;
	}

	// ---- wallet ----

	JSONObject sumMoney(Req r) {
		User u = need(r);
		int type = num(r, "type", 1), months;
		double money;
		if (get(r, "id") != null) {
			JSONObject p = find("packages", "id", r.p.get("id"));
			if (p == null) return fail("套餐不存在");
			type = p.optInt("type");
			months = p.optInt("monthNum");
			money = p.optDouble("price");
		} else {
			months = num(r, "monthNum", 0);
			if (months <= 0) return fail("请输入正确的月数");
			money = months * seed.optJSONObject("monthPrice").optDouble("" + type);
		}
		quotes.put(u.id + "/" + type, new double[] {months, money});
		return ok(j("sumMoney", money(money)));
	}

	/** A pending order for the caller's last quote of that charge type. */
	Order order(Req r, String payWay, String body) {
		User u = need(r);
		int type = num(r, "type", 1);
		double[] q = quotes.get(u.id + "/" + type);
		if (q == null) throw new Fail("300", "请先选择充值套餐");
		Order o = new Order();
		o.no = fmt("yyyyMMddHHmmss", now()) + (nextId++);
		o.userId = u.id;
		o.type = type;
		o.months = (int) q[0];
		o.money = q[1];
		o.payWay = payWay;
		o.body = body == null ? "" : body;
		orders.put(o.no, o);
		return o;
	}

	/** A payment notice from the provider: marks the order paid once, extends the period and writes the charge record. */
	boolean paid(Req r) {
		Order o = orders.get(r.p.get("out_trade_no"));
		if (o == null) return false;
		if (!o.paid) {
			User u = users.get(o.userId);
			long until = Math.max(now(), o.type == 2 ? u.delegationExpiry : u.housingExpiry) + o.months * 30 * DAY;
			if (o.type == 2) u.delegationExpiry = until;
			else u.housingExpiry = until;
			o.paid = true;
			o.paidAt = now();
			records.add(o);
		}
		return true;
	}

	static String money(double d) { return String.format(java.util.Locale.ROOT, "%.2f", d); }

	static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) b.append(String.format("%02X", x));
		return b.toString();
	}
}
