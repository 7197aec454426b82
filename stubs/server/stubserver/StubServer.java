/*
 * Stand-in for the app's backend (jobboard.example), for running and testing the app locally.
 * One small HTTP server on the JDK's com.sun.net.httpserver, no framework. It answers every
 * endpoint network/parser/Parser.java calls (/app_api/apis/*.php, /app_api/talk/api/*.php,
 * /app_api/inc/mobile_callpin.php), with the request keys and reply JSON listed in
 * shared/survey/backend-api.md. State lives in memory, seeded at start from seed.json beside this
 * file; login checks id and password, lists are filtered, searched and paged from the request, and
 * every write changes the state and shows in later reads. Replies are HTTP 200 with one UTF-8 JSON
 * object, no caching headers and no JSON null; talk replies carry the string code "00"; for
 * check_version 0 means "update available". GET serves uploaded files, a plain placeholder image
 * for other image paths and a tiny HTML page for the web pages the app opens in WebViews.
 * Start: StubServer.ensureStarted() (tests, the start; free port, once per JVM) or main [port].
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
	/** Board tables by Constant.communityType ordinal. */
	static final String[] BOARDS = {"comm_board3", "comm_board2", "comm_board", "board_notice", "board_faq", "board_qna", "board_bannerreg"};
	static final String NON_MEMBER = "비회원";
	static final String[] TIERS = {"woodae", "premium", "special", "speed", "recommand", "recruit"};
	static final DateTimeFormatter F = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static StubServer current;

	final JSONObject db;
	final Map<String, byte[]> files = new HashMap<>();
	final int page;
	HttpServer http;
	private JSONObject q;
	private Map<String, byte[]> upload;

	/** Starts the server once per JVM on a free port and returns its base URL, e.g. http://127.0.0.1:PORT. */
	public static synchronized String ensureStarted() {
		String url = System.getProperty("stubserver.url");
		if (url != null) return url;
		try {
			url = new StubServer(seedFile()).listen(0);
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
		System.setProperty("stubserver.url", url);
		return url;
	}

	/** The state of the server started in this class loader (lock it while changing it). */
	public static JSONObject db() { return current == null ? null : current.db; }

	/** Puts the seed data back (tests start each from the same state). */
	public static void reset() throws Exception {
		if (current == null) return; // started from another class loader
		JSONObject fresh = new StubServer(seedFile()).db;
		synchronized (current.db) {
			for (Iterator<String> it = current.db.keys(); it.hasNext(); ) { it.next(); it.remove(); }
			for (Iterator<String> it = fresh.keys(); it.hasNext(); ) { String k = it.next(); current.db.put(k, fresh.get(k)); }
			current.files.clear();
		}
	}

	public static void main(String[] args) throws Exception {
		System.out.println(new StubServer(seedFile()).listen(args.length > 0 ? Integer.parseInt(args[0]) : 18080));
		Thread.currentThread().join();
	}

	static File seedFile() {
		String p = System.getProperty("stubserver.seed");
		if (p != null) return new File(p);
		for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
			File f = new File(d, "stubs/server/stubserver/seed.json");
			if (f.isFile()) return f;
		}
		return new File("stubs/server/stubserver/seed.json");
	}

	public StubServer(File seed) throws IOException, JSONException {
		db = (JSONObject) dates(new JSONObject(new String(Files.readAllBytes(seed.toPath()), UTF_8)));
		page = db.optInt("pageSize", 10);
	}

	/** Seed strings "@-90m", "@-2h", "@-3d" become that time before now, so "new" marks stay valid. */
	static Object dates(Object v) throws JSONException {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			for (Iterator<String> it = o.keys(); it.hasNext(); ) { String k = it.next(); o.put(k, dates(o.get(k))); }
		} else if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			for (int i = 0; i < a.length(); i++) a.put(i, dates(a.get(i)));
		} else if (v instanceof String && ((String) v).matches("@-?\\d+[mhd]")) {
			String s = (String) v; long n = Long.parseLong(s.substring(1, s.length() - 1));
			char u = s.charAt(s.length() - 1);
			return LocalDateTime.now().plusMinutes(u == 'm' ? n : u == 'h' ? n * 60 : n * 1440).format(F);
		}
		return v;
	}

	String listen(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; }));
		http.createContext("/", this::handle);
		Thread t = new Thread(http::start); // the dispatcher thread inherits daemon status
		t.setDaemon(true); t.start(); t.join();
		current = this;
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	// --- HTTP

	void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			byte[] body = x.getRequestBody().readAllBytes();
			if (!"POST".equals(x.getRequestMethod())) { get(x, path); return; }
			JSONObject req = new JSONObject();
			Map<String, byte[]> parts = new HashMap<>();
			String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
			if (ct.startsWith("multipart/")) multipart(body, ct, req, parts);
			else if (new String(body, UTF_8).trim().startsWith("{")) req = new JSONObject(new String(body, UTF_8));
			String qs = x.getRequestURI().getRawQuery();
			if (qs != null) for (String kv : qs.split("&")) {
				String[] p = kv.split("=", 2);
				if (!req.has(p[0])) req.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
			}
			String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
			JSONObject res;
			// "down:<endpoint>" in the state puts that endpoint out of service (a test's outage).
			synchronized (db) { q = req; upload = parts; res = db.has("down:" + name) ? null : api(name); }
			if (res == null) send(x, 404, "text/plain; charset=utf-8", ("no endpoint " + path).getBytes(UTF_8));
			else send(x, 200, "application/json; charset=utf-8", res.toString().getBytes(UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
		}
	}

	static void send(HttpExchange x, int status, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
		x.sendResponseHeaders(status, b.length);
		try (OutputStream o = x.getResponseBody()) { o.write(b); }
	}

	static void multipart(byte[] body, String ct, JSONObject q, Map<String, byte[]> parts) throws JSONException {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
		if (!bm.find()) return;
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + bm.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("(?<!file)name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (!m.find()) continue;
			String v = part.substring(h + 4);
			byte[] b = (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(ISO_8859_1);
			if (part.substring(0, h).contains("filename=")) parts.put(m.group(1), b);
			else q.put(m.group(1), new String(b, UTF_8));
		}
	}

	void get(HttpExchange x, String path) throws Exception {
		byte[] f;
		synchronized (db) { f = files.get(path); }
		if (f != null) { send(x, 200, "image/jpeg", f); return; }
		if (path.matches("(?i).*\\.(png|jpe?g|gif)")) {
			BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 48 * 48; i++) img.setRGB(i % 48, i / 48, 0x404040 | (path.hashCode() & 0x7f7f7f));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			send(x, 200, "image/png", out.toByteArray());
			return;
		}
		StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body><p>" + path + "</p>");
		if (path.endsWith("main_banner.php")) synchronized (db) {
			for (JSONObject a : all("ads")) if (tier(a, "banner"))
				h.append("<a href=\"guin_detail_view.php?number=").append(s(a, "number")).append("\">").append(s(a, "guin_com_name")).append("</a><br>");
		}
		send(x, 200, "text/html; charset=utf-8", h.append("</body></html>").toString().getBytes(UTF_8));
	}

	// --- helpers

	String p(String k) { return q.optString(k, ""); }
	static String s(JSONObject o, String k) { return o == null ? "" : o.optString(k, ""); }
	static int i(JSONObject o, String k) { return o == null ? 0 : o.optInt(k, 0); }
	static int num(String v) { try { return Integer.parseInt(v.trim()); } catch (Exception e) { return Integer.MIN_VALUE; } }
	static boolean y(JSONObject o, String k) { return "Y".equalsIgnoreCase(s(o, k)) || "true".equalsIgnoreCase(s(o, k)); }
	static String now() { return LocalDateTime.now().format(F); }
	static boolean has(String text, String words) { return words.isEmpty() || text.toLowerCase().contains(words.toLowerCase()); }

	static JSONObject o(Object... kv) {
		JSONObject o = new JSONObject();
		try { for (int k = 0; k < kv.length; k += 2) o.put((String) kv[k], kv[k + 1] == null ? "" : kv[k + 1]); } catch (JSONException e) { throw new IllegalStateException(e); }
		return o;
	}

	/** Copies the space-separated keys of src into dst as strings, "" when missing. */
	static JSONObject pick(JSONObject dst, JSONObject src, String keys) throws JSONException {
		for (String k : keys.split(" ")) dst.put(k, s(src, k));
		return dst;
	}

	List<JSONObject> all(String coll) {
		JSONArray a = db.optJSONArray(coll);
		if (a == null) { a = new JSONArray(); try { db.put(coll, a); } catch (JSONException e) { throw new IllegalStateException(e); } }
		List<JSONObject> l = new ArrayList<>();
		for (int k = 0; k < a.length(); k++) l.add(a.optJSONObject(k));
		return l;
	}

	JSONObject find(String coll, String key, String v) {
		if (v.isEmpty()) return null;
		for (JSONObject e : all(coll)) if (v.equals(s(e, key))) return e;
		return null;
	}

	JSONObject add(String coll, JSONObject e) throws JSONException {
		all(coll);
		int n = 0;
		for (JSONObject x : all(coll)) n = Math.max(n, i(x, "number"));
		if (!e.has("number")) e.put("number", String.valueOf(n + 1));
		db.getJSONArray(coll).put(e);
		return e;
	}

	void inc(JSONObject e, String k) throws JSONException { e.put(k, String.valueOf(i(e, k) + 1)); }
	static JSONObject res(int code) { return o("resultCode", code); }
	static JSONObject res(int code, String msg) { return o("resultCode", code, "msg", msg); }
	static JSONObject talk(String code, String msg) { return o("code", code, "msg", msg); }
	static JSONObject act(String code, String msg) { return o("code", code, "msg", msg, "not_confirm_min_id", "", "image_name", ""); }
	JSONObject list(JSONObject r, String key, List<JSONObject> rows) throws JSONException { r.put(key, new JSONArray(rows)); return r; }
	JSONObject member(String id) { return find("members", "user_id", id); }
	String forbidden(String text) {
		JSONArray a = db.optJSONArray("forbiddenWords");
		for (int k = 0; a != null && k < a.length(); k++) if (!a.optString(k).isEmpty() && text.contains(a.optString(k))) return a.optString(k);
		return null;
	}

	JSONObject city(String code) { return find("cities", "code", code); }
	JSONObject district(String number) {
		for (JSONObject c : all("cities")) for (int k = 0; k < c.optJSONArray("districts").length(); k++)
			if (number.equals(c.optJSONArray("districts").optJSONObject(k).optString("number"))) return c.optJSONArray("districts").optJSONObject(k);
		return null;
	}
	JSONObject type(String code) { return find("types", "code", code); }
	JSONObject subType(String code) {
		for (JSONObject t : all("types")) for (int k = 0; t.has("subs") && k < t.optJSONArray("subs").length(); k++)
			if (code.equals(t.optJSONArray("subs").optJSONObject(k).optString("code"))) return t.optJSONArray("subs").optJSONObject(k);
		return null;
	}

	/** Builds the result for endpoint name, or null when there is no such endpoint. */
	JSONObject api(String name) throws Exception {
		switch (name) {
			case "check_version": return checkVersion();
			case "device_set_info": return deviceSetInfo();
			case "check_notices": return checkNotices();
			case "app_notice_list": return noticeList();
			case "app_notice_count_update": return noticeCount();
			case "update_push_item": return updatePushItem();
			case "test_new_check": return newCheck();
			case "member_login": return login();
			case "member_logout": return logout();
			case "member_info": return memberInfo();
			case "member_modify": return memberModify();
			case "mobile_callpin": return callpin();
			case "guin_search": return guinSearch();
			case "guin_recruit": return guinRecruit();
			case "guin_prefer": return guinTier("woodae");
			case "guin_premium": return guinTier("premium");
			case "guin_special": return guinTier("special");
			case "guin_speed": return guinTier("speed");
			case "guin_recommand": return guinTier("recommand");
			case "guin_today_list_view": return guinToday();
			case "search_area_result": return searchArea();
			case "guin_detail_base": return guinDetail();
			case "guin_good_bad": return goodBad(false);
			case "guin_good_bad_choose": return goodBad(true);
			case "guin_good_bad_result": return goodBadResult();
			case "guzic_search": return personSearch();
			case "host_list": return hostList();
			case "host_detail_base": return hostDetail();
			case "bbs_search": case "bbs_cs_search": return bbsList(true);
			case "bbs_list_view": return bbsList(false);
			case "bbs_list_check": return bbsCheck();
			case "bbs_detail_action": return bbsAction();
			case "bbs_detail_base": return bbsDetail();
			case "bbs_detail_action_write": return bbsWrite();
			case "bbs_ripple_view": return rippleView();
			case "bbs_ripple_write": return rippleWrite();
			case "bbs_ripple_modify": return rippleModify();
			case "bbs_ripple_check": return rippleCheck();
			case "bbs_ripple_delete": return rippleDelete();
			case "bbs_ripple_vote": return rippleVote();
			case "member_msg": return notes();
			case "member_msg_update": return noteUpdate();
			case "talk_list": return talkList();
			case "talk_action": return talkAction();
			case "talk_chat": return talkChat("guin");
			case "talk_chat_cos_law": return talkChat("coslaw");
			default: return null;
		}
	}

	// --- app, device, notices

	JSONObject checkVersion() throws JSONException {
		JSONArray blocked = db.optJSONArray("blockedDevices");
		for (int k = 0; blocked != null && k < blocked.length(); k++)
			if (!blocked.optString(k).isEmpty() && (blocked.optString(k).equals(p("dvce_unique_id")) || blocked.optString(k).equals(p("dvce_phone_num"))))
				return o("resultCode", 800, "msg", "This device may not use the app.", "curVersionName", "", "curPackageName", p("packageName"), "downloadUrl", "");
		JSONObject v = find("versions", "packageName", p("packageName"));
		if (v == null) return o("resultCode", 1, "msg", "unknown package", "curVersionName", "", "curPackageName", p("packageName"), "downloadUrl", "");
		boolean old = num(p("versionCode")) < i(v, "versionCode");
		JSONObject r = res(old ? 0 : 1, old ? s(v, "msg") : "").put("curVersionName", s(v, "versionName"));
		return r.put("curPackageName", s(v, "packageName")).put("downloadUrl", s(v, "downloadUrl"));
	}

	JSONObject deviceSetInfo() throws JSONException {
		String id = p("dvce_unique_id").isEmpty() ? p("dvce_token") : p("dvce_unique_id");
		if (id.isEmpty()) return res(1, "no device id");
		JSONObject d = find("devices", "dvce_unique_id", id);
		if (d == null) d = add("devices", o("dvce_unique_id", id));
		for (String k : "user_id dvce_phone_num dvce_type dvce_model dvce_os_ver dvce_install_ver dvce_ip_addr dvce_mac_addr dvce_token".split(" ")) d.put(k, p(k));
		d.put("updated", now());
		return res(0, "");
	}

	static final String VER_KEYS = "number writer title content imageUrl imageUrlPopup regDate count isDisplayMain isVersion tbName tbNumber";

	List<JSONObject> notices() {
		List<JSONObject> l = all("notices");
		l.sort((a, b) -> i(b, "number") - i(a, "number"));
		return l;
	}

	JSONObject checkNotices() throws JSONException {
		for (JSONObject n : notices()) {
			if (!y(n, "popup") || !in(n.optJSONArray("popupFrom"), p("from")) || !in(n.optJSONArray("popupUserTypes"), p("user_type"))) continue;
			return list(o("resultCode", 0, "totalcount", 1), "list", List.of(pick(new JSONObject(), n, VER_KEYS)));
		}
		return list(o("resultCode", 1, "totalcount", 0), "list", List.of());
	}

	/** True when the audience list is absent or empty, or holds v. */
	static boolean in(JSONArray a, String v) {
		if (a == null || a.length() == 0) return true;
		for (int k = 0; k < a.length(); k++) if (a.optString(k).equals(v)) return true;
		return false;
	}

	JSONObject noticeList() throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject n : notices()) rows.add(pick(new JSONObject(), n, VER_KEYS));
		return list(o("resultCode", 0, "totalcount", rows.size()), "list", rows);
	}

	JSONObject noticeCount() throws JSONException {
		JSONObject n = find("notices", "number", p("number"));
		if (n == null) return res(1, "no such notice");
		inc(n, "count");
		return res(0, "");
	}

	JSONObject updatePushItem() throws JSONException {
		for (JSONObject m : all("messages"))
			if (s(m, "id").equals(p("tm_id")) && s(m, "talk").equals(p("ti_id"))) { m.put("pushed", "Y"); return res(0, ""); }
		return res(1, "no such message");
	}

	/** "Y" when the newest entry's date is within newDays of now. */
	String fresh(List<JSONObject> rows, String dateKey) {
		String limit = LocalDateTime.now().minusDays(db.optInt("newDays", 2)).format(F);
		for (JSONObject r : rows) if (s(r, dateKey).compareTo(limit) >= 0) return "Y";
		return "N";
	}

	JSONObject newCheck() throws JSONException {
		JSONObject r = o("resultCode", 0);
		String[][] flags = {{"comm3flag", "comm_board3"}, {"comm2flag", "comm_board2"}, {"commflag", "comm_board"},
				{"lawyerflag", "board_lawyer"}, {"cosmeticflag", "board_cosmetic"}, {"dealflag", "board_deal"}};
		for (String[] f : flags) r.put(f[0], fresh(boardRows(f[1]), "regDate"));
		return r.put("jobflag", fresh(all("persons"), "regdate"));
	}

	// --- members

	JSONObject login() throws JSONException {
		JSONObject m = member(p("user_id"));
		if (m == null) return res(701);
		if (!s(m, "pass").equals(p("user_password"))) return res(702);
		if (m.optBoolean("blocked")) return res(800); // a member the site stopped
		if (!p("dvce_unique_id").isEmpty()) {
			JSONObject d = find("devices", "dvce_unique_id", p("dvce_unique_id"));
			if (d == null) d = add("devices", o("dvce_unique_id", p("dvce_unique_id")));
			d.put("user_id", s(m, "user_id"));
			if (!p("dvce_token").isEmpty()) d.put("dvce_token", p("dvce_token"));
		}
		m.put("lastLogin", now()).put("loginFrom", p("from_where"));
		return pick(res(0), m, "logo user_name nickName genderType user_birth user_hphone user_id user_adult_code ad_chk_flag").put("memberType", i(m, "memberType"));
	}

	JSONObject logout() throws JSONException {
		if (member(p("user_id")) == null) return res(701);
		for (JSONObject d : all("devices")) if (s(d, "user_id").equals(p("user_id"))) d.put("user_id", "");
		return res(0);
	}

	JSONObject memberInfo() throws JSONException {
		JSONObject m = member(p("user_id"));
		if (m == null) return res(701);
		if (!s(m, "pass").equals(p("user_password"))) return res(702);
		String[] b = (s(m, "user_birth") + "--").split("-");
		JSONObject r = pick(res(0), m, "user_id user_name nickName job_type user_email user_hphone logo road_si road_gu road_addr road_addr2 sms_forwarding");
		return r.put("user_pass", s(m, "pass")).put("user_prefix", s(m, "genderType")).put("user_birth_year", b[0]).put("user_birth_month", b[1]).put("user_birth_day", b[2]);
	}

	JSONObject memberModify() throws JSONException {
		JSONObject m = member(p("user_id"));
		if (m == null) return res(701);
		if (!s(m, "pass").equals(p("user_old_pw"))) return res(702);
		if (!p("user_new_pw").isEmpty()) m.put("pass", p("user_new_pw"));
		String[][] f = {{"user_nick", "nickName"}, {"user_job_type", "job_type"}, {"user_email", "user_email"}, {"sms_forwarding", "sms_forwarding"}};
		for (String[] k : f) if (!p(k[0]).isEmpty()) m.put(k[1], p(k[0]));
		return pick(res(0), m, "logo nickName").put("memberType", i(m, "memberType"));
	}

	JSONObject callpin() throws JSONException {
		if (p("sender").isEmpty() || (find("ads", "number", p("number")) == null && find("persons", "number", p("number")) == null)) return res(1);
		add("callpins", o("mode", p("mode"), "target", p("number"), "sender", p("sender"), "date", now()));
		return res(0);
	}

	// --- job ads

	static boolean tier(JSONObject a, String t) {
		JSONArray ts = a.optJSONArray("tiers");
		for (int k = 0; ts != null && k < ts.length(); k++) if (t.equals(ts.optString(k))) return true;
		return false;
	}

	/** Open ads of the tier (any tier when null) that match the request's filters, newest first. */
	List<JSONObject> ads(String t) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject a : all("ads")) {
			if (y(a, "closed") || (t != null && !tier(a, t))) continue;
			if (!p("search_city").isEmpty() && !p("search_city").equals(s(a, "city"))) continue;
			if (!p("search_borough").isEmpty() && !p("search_borough").equals(s(a, "borough"))) continue;
			if (!p("search_type").isEmpty() && !p("search_type").equals(s(a, "type"))) continue;
			if (!has(s(a, "guin_title") + " " + s(a, "guin_com_name") + " " + s(a, "keyword"), p("search_words"))) continue;
			l.add(a);
		}
		l.sort((a, b) -> { int c = s(b, "guin_date").compareTo(s(a, "guin_date")); return c != 0 ? c : i(b, "number") - i(a, "number"); });
		return l;
	}

	JSONObject guinRow(JSONObject a, String t) throws JSONException {
		JSONObject r = pick(new JSONObject(), a, "number guin_id guin_com_name guin_title guin_pay guin_pay_type guin_bgcolor guin_bold box photo2 adv_day_count adv_day_sum guin_date");
		return r.put("si1", s(city(s(a, "city")), "name")).put("gu1", s(district(s(a, "borough")), "gu")).put("type1", s(type(s(a, "type")), "name")).put("guin_type", t);
	}

	List<JSONObject> rows(List<JSONObject> ads, String t) throws JSONException {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject a : ads) r.add(guinRow(a, t));
		return r;
	}

	JSONObject guinSearch() throws JSONException {
		JSONObject r = res(0);
		Set<String> total = new HashSet<>();
		for (String t : TIERS) {
			List<JSONObject> l = ads(t);
			for (JSONObject a : l) total.add(s(a, "number"));
			r.put(t, list(o("count", l.size()), "list", rows(t.equals("recruit") ? recruitPage(l) : l, t)));
		}
		return r.put("totalCount", total.size());
	}

	/** One page of line ads after the guin_date cursor (guin_search's recruit section too): older than a date, or below a number. */
	List<JSONObject> recruitPage(List<JSONObject> l) {
		List<JSONObject> out = new ArrayList<>();
		String cur = p("guin_date");
		for (JSONObject a : l) {
			if (out.size() == page) break;
			if (cur.isEmpty() || (cur.contains("-") ? s(a, "guin_date").compareTo(cur) < 0 : i(a, "number") < num(cur))) out.add(a);
		}
		return out;
	}

	JSONObject guinRecruit() throws JSONException {
		List<JSONObject> l = ads("recruit");
		return list(o("resultCode", 0, "totalcount", l.size()), "list", rows(recruitPage(l), "recruit"));
	}

	JSONObject guinTier(String t) throws JSONException {
		List<JSONObject> l = ads(t), out = new ArrayList<>();
		l.sort((a, b) -> i(b, "number") - i(a, "number"));
		for (JSONObject a : l) if (p("number").isEmpty() || i(a, "number") < num(p("number"))) out.add(a);
		return list(o("resultCode", 0, "totalcount", l.size()), "list", rows(out, t));
	}

	JSONObject guinToday() throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (String n : p("numberStr").split(",")) {
			JSONObject a = find("ads", "number", n.trim());
			if (a != null && !y(a, "closed")) out.add(a);
		}
		return list(o("resultCode", 0, "totalcount", out.size()), "list", rows(out, ""));
	}

	JSONObject searchArea() throws JSONException {
		JSONObject r = res(0);
		int n = 0;
		for (JSONObject c : all("cities")) {
			List<JSONObject> l = new ArrayList<>();
			JSONArray d = c.optJSONArray("districts");
			for (int k = 0; d != null && k < d.length(); k++) l.add(pick(new JSONObject(), d.optJSONObject(k), "number gu"));
			n += l.size();
			if (!s(c, "key").isEmpty()) r.put(s(c, "key"), list(new JSONObject(), "list", l));
		}
		return r.put("totalCount", n);
	}

	int votes(String ad, String favor) {
		int n = 0;
		for (JSONObject v : all("adVotes")) if (s(v, "ad").equals(ad) && s(v, "favor").equals(favor)) n++;
		return n;
	}

	JSONObject guinDetail() throws JSONException {
		JSONObject a = find("ads", "number", p("number"));
		if (a == null) return res(1);
		inc(a, "guin_count");
		JSONObject r = pick(res(0), a, "logo adv_day_count adv_day_sum guin_title guin_count guin_com_name guin_phone callpin kakao_link guin_pay guin_pay_type "
				+ "guin_job_type guin_end_date guin_bokri keyword guin_age guin_name guin_email kakao_id com_open_year com_worker_cnt HopeSize user_addr1 user_addr2 img1 img2 img3 img4 img5");
		r.put("guin_good", votes(s(a, "number"), "good")).put("guin_bad", votes(s(a, "number"), "bad")).put("callpin_use_type", i(a, "callpin_use_type"));
		r.put("area", (s(city(s(a, "city")), "name") + " " + s(district(s(a, "borough")), "gu")).trim());
		for (String f : new String[]{"good", "bad"}) {
			JSONArray why = db.optJSONArray(f + "Reasons");
			for (int k = 0; why != null && k < why.length() && k < 5; k++) r.put(f + "_str_" + (k + 1), why.optString(k));
		}
		return r;
	}

	/** One good/bad vote per ad and member (or ip when logged out); choose records the reason. */
	JSONObject goodBad(boolean choose) throws JSONException {
		JSONObject a = find("ads", "number", p("guin_number"));
		String favor = p("favor_type");
		if (a == null || !(favor.equals("good") || favor.equals("bad"))) return res(52, "no such ad or vote type");
		String who = !p("user_id").isEmpty() ? "u:" + p("user_id") : !p("user_ip").isEmpty() ? "ip:" + p("user_ip") : "d:" + p("device_key");
		JSONObject v = null;
		for (JSONObject e : all("adVotes")) if (s(e, "ad").equals(s(a, "number")) && s(e, "who").equals(who)) v = e;
		if (!choose) {
			if (v != null) return res(51, "already voted");
			add("adVotes", o("ad", s(a, "number"), "who", who, "favor", favor, "choice", "", "date", now()));
			return res(0, "");
		}
		String c = p("user_choice");
		JSONArray why = db.optJSONArray(favor + "Reasons");
		for (int k = 0; num(c) == Integer.MIN_VALUE && why != null && k < why.length(); k++) if (why.optString(k).equals(c)) c = String.valueOf(k + 1);
		if (num(c) < 1) return res(53, "no such reason");
		if (v == null) v = add("adVotes", o("ad", s(a, "number"), "who", who, "favor", favor, "choice", "", "date", now()));
		else if (!s(v, "choice").isEmpty()) return res(51, "already chosen");
		v.put("favor", favor).put("choice", c).put("device", p("device_key"));
		return res(0, "");
	}

	JSONObject goodBadResult() throws JSONException {
		if (find("ads", "number", p("guin_number")) == null) return res(1, "no such ad");
		JSONObject r = res(0, "");
		for (String f : new String[]{"good", "bad"}) {
			int[] c = new int[7];
			int total = 0;
			for (JSONObject v : all("adVotes")) if (s(v, "ad").equals(p("guin_number")) && s(v, "favor").equals(f)) {
				total++;
				if (num(s(v, "choice")) >= 1 && num(s(v, "choice")) <= 6) c[num(s(v, "choice"))]++;
			}
			r.put(f + "_total", String.valueOf(total));
			for (int k = 1; k <= (f.equals("good") ? 5 : 6); k++) r.put(f + "_cnt" + k, String.valueOf(c[k]));
		}
		return r;
	}

	// --- résumés, host bars

	JSONObject personSearch() throws JSONException {
		String gender = p("search_type");
		JSONObject types = db.optJSONObject("personTypes");
		if (types != null && types.has(gender)) gender = types.optString(gender);
		int lo = num(p("search_age1")), hi = num(p("search_age2"));
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject e : all("persons")) {
			if ("N".equals(s(e, "display"))) continue;
			if (!p("search_city").isEmpty() && !p("search_city").equals(s(e, "city"))) continue;
			if (!p("search_borough").isEmpty() && !p("search_borough").equals(s(e, "borough"))) continue;
			if (!p("search_job_type").isEmpty() && !p("search_job_type").equals(s(e, "type"))) continue;
			if (!p("search_sub_job_type").isEmpty() && !p("search_sub_job_type").equals(s(e, "subtype"))) continue;
			if (!gender.isEmpty() && !gender.equals(s(e, "user_prefix"))) continue;
			if ((lo != Integer.MIN_VALUE && i(e, "user_age") < lo) || (hi != Integer.MIN_VALUE && hi > 0 && i(e, "user_age") > hi)) continue;
			if (!has(s(e, "title") + " " + s(e, "keyword") + " " + s(e, "profile") + " " + s(e, "user_name"), p("search_words"))) continue;
			l.add(e);
		}
		l.sort((a, b) -> i(b, "number") - i(a, "number"));
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject e : l) {
			if (out.size() == page) break;
			if (p("number").isEmpty() || i(e, "number") < num(p("number"))) {
				JSONObject r = pick(new JSONObject(), e, "number callpin_code callpin_tel_no use_type title user_id user_name user_prefix user_age user_birth user_hphone "
						+ "user_email1 user_image nonmember_pass grade_gtype grade_money_type grade_money keyword etc7 profile viewList viewListCount display regdate modifydate");
				out.add(r.put("job_city", s(city(s(e, "city")), "name")).put("job_borough", s(district(s(e, "borough")), "gu"))
						.put("job_type1", s(type(s(e, "type")), "name")).put("job_type_sub1", s(subType(s(e, "subtype")), "name")));
			}
		}
		return list(o("resultCode", 0, "totalcount", l.size()), "list", out);
	}

	JSONObject hostList() throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject h : all("hosts"))
			if (p("zone").isEmpty() || p("zone").equals(s(h, "zone"))) out.add(pick(new JSONObject(), h, "number logo name zone setmenu tc starttime endtime"));
		return list(o("resultCode", 0, "totalcount", out.size()), "list", out);
	}

	JSONObject hostDetail() throws JSONException {
		JSONObject h = find("hosts", "number", p("number"));
		if (h == null) return res(1);
		String key = "host:" + s(h, "number") + ":" + p("user_ip");
		if (find("acts", "key", key) == null) { add("acts", o("key", key, "date", now())); inc(h, "views"); }
		return pick(res(0), h, "number title_addr logo operator tel address setmenu tc work_time");
	}

	// --- boards

	/** A board named by table name or by communityType ordinal. */
	static String board(String v) {
		int n = num(v);
		return n >= 0 && n < BOARDS.length ? BOARDS[n] : v;
	}

	static boolean threaded(String tb) { return tb.equals("board_qna") || tb.equals("board_bannerreg"); }

	List<JSONObject> comments(String post) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : all("comments")) if (s(c, "post").equals(post) && !y(c, "isDelete")) l.add(c);
		return l;
	}

	static String tok(String pass) { return pass.isEmpty() ? "" : "h" + Integer.toHexString(("stub" + pass).hashCode()); }
	static boolean passOk(JSONObject e, String given) { return !given.isEmpty() && (given.equals(s(e, "pass")) || given.equals(tok(s(e, "pass")))); }

	JSONObject bbsRow(JSONObject e) throws JSONException {
		JSONObject r = pick(new JSONObject(), e, "tbName number logo memberType writer bbs_id title content regDate bbsCount recommand isBlind attach1 attach2 attach3 attach4 attach5 "
				+ "isNotice guinNumber writeFrom viewLock adChkFlag groups seq depth");
		return r.put("bbs_pass", tok(s(e, "pass"))).put("rippleCount", String.valueOf(comments(s(e, "number")).size()));
	}

	/** Rows of a board, unsorted. The best board also holds the posts of the story and friend boards that reached a best threshold. */
	List<JSONObject> boardRows(String tb) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		JSONObject best = db.optJSONObject("best");
		for (JSONObject e : all("posts")) {
			if (y(e, "deleted")) continue;
			JSONObject r = bbsRow(e).put("fromBoardName", "").put("fromBoardNum", "").put("bestType", "").put("bestTopFlag", "N");
			if (s(e, "tbName").equals(tb)) { l.add(r); continue; }
			if (!tb.equals("comm_board3") || best == null || y(e, "isNotice") || !(s(e, "tbName").equals("comm_board2") || s(e, "tbName").equals("comm_board"))) continue;
			String t = i(r, "recommand") >= best.optInt("pick") ? "pick" : i(r, "rippleCount") >= best.optInt("comment") ? "comment" : i(r, "bbsCount") >= best.optInt("read") ? "read" : null;
			if (t != null) l.add(r.put("fromBoardName", s(e, "tbName")).put("fromBoardNum", s(e, "number")).put("bestType", t));
		}
		String[][] metric = {{"pick", "recommand"}, {"comment", "rippleCount"}, {"read", "bbsCount"}};
		for (String[] m : metric) {
			JSONObject top = null;
			for (JSONObject r : l) if (s(r, "bestType").equals(m[0]) && (top == null || i(r, m[1]) > i(top, m[1]))) top = r;
			if (top != null) top.put("bestTopFlag", "Y");
		}
		return l;
	}

	/** bbs_search / bbs_cs_search (search true) and bbs_list_view: notices first on the first page, then a page of posts after the cursor. */
	JSONObject bbsList(boolean search) throws JSONException {
		String tb = board(p("mode")), kw = search ? p("searchKeyword") : "", cur = p("lastSeqNumber");
		boolean more = "true".equals(p("moreLoad"));
		List<JSONObject> notices = new ArrayList<>(), l = new ArrayList<>();
		for (JSONObject r : boardRows(tb)) {
			String field = new String[]{s(r, "title"), s(r, "content"), s(r, "writer")}[Math.max(0, Math.min(2, num(p("searchType"))))];
			if (y(r, "isNotice")) notices.add(r);
			else if (has(num(p("searchType")) > 2 ? s(r, "title") + s(r, "content") : field, kw)) l.add(r);
		}
		Comparator<JSONObject> order = threaded(tb) ? (a, b) -> i(a, "groups") != i(b, "groups") ? i(b, "groups") - i(a, "groups") : i(a, "seq") - i(b, "seq")
				: (a, b) -> i(b, "number") - i(a, "number");
		l.sort(order);
		notices.sort((a, b) -> i(b, "number") - i(a, "number"));
		int start = 0;
		if (more && !cur.isEmpty()) {
			start = -1;
			for (int k = 0; k < l.size() && start < 0; k++) if (s(l.get(k), "number").equals(cur)) start = k + 1;
			for (int k = 0; k < l.size() && start < 0; k++)
				if (threaded(tb) ? i(l.get(k), "groups") < num(p("groups")) : i(l.get(k), "number") < num(cur)) start = k;
			if (start < 0) start = l.size();
		}
		List<JSONObject> out = new ArrayList<>(more ? List.of() : notices);
		out.addAll(l.subList(start, Math.min(l.size(), start + page)));
		JSONObject r = o("resultCode", 0, "totalCount", l.size() + notices.size(), "searchListCount", l.size(), "allListCount", l.size(), "noticeListCount", notices.size());
		return list(r, "list", out);
	}

	/** A live post of the board (a best-board request may name a post of any board). */
	JSONObject post(String tb, String number) {
		JSONObject e = find("posts", "number", number);
		if (e == null || y(e, "deleted")) return null;
		return board(tb).equals(s(e, "tbName")) || board(tb).equals("comm_board3") || tb.isEmpty() ? e : null;
	}

	JSONObject bbsCheck() throws JSONException {
		JSONObject e = post(p("tbName"), p("number"));
		return e == null ? res(1) : res(passOk(e, p("bbs_pass")) ? 0 : 302);
	}

	JSONObject bbsAction() throws JSONException {
		JSONObject e = post(p("tbName"), p("number"));
		if (e == null) return res(1);
		String mode = p("mode"), who = !p("user_id").isEmpty() ? p("user_id") : p("write_ip");
		if (mode.equals("delete")) {
			if (!passOk(e, p("bbs_pass"))) return res(302);
			List<JSONObject> c = comments(s(e, "number"));
			for (JSONObject x : c) if (i(x, "votes") >= db.optInt("bestRipple", 3)) return res(300);
			if (!c.isEmpty()) return res(301);
			e.put("deleted", "Y");
			return res(0);
		}
		if (!mode.equals("recmnd") && !mode.equals("vote")) return res(1);
		String key = mode + ":" + s(e, "number") + ":" + who;
		if (find("acts", "key", key) != null) return res(mode.equals("vote") ? 401 : 501);
		add("acts", o("key", key, "date", now()));
		if (mode.equals("recmnd")) inc(e, "recommand");
		else if (i(e, "reports") + 1 >= db.optInt("blindReports", 3)) { inc(e, "reports"); e.put("isBlind", "TRUE"); }
		else inc(e, "reports");
		return res(0);
	}

	JSONObject bbsDetail() throws JSONException {
		JSONObject e = post(p("tbName"), p("number"));
		if (e == null) return res(1);
		inc(e, "bbsCount");
		JSONObject r = bbsRow(e).put("resultCode", 0);
		return r;
	}

	/** Multipart write / modify / reply; files attach1..attach5 are kept and served under /data/bbs/. */
	JSONObject bbsWrite() throws JSONException {
		String tb = board(p("tbName")), mode = p("mode");
		for (String[] f : new String[][]{{"bbs_title", "602"}, {"bbs_review", "603"}}) {
			String w = forbidden(p(f[0]));
			if (w != null) return o("resultCode", Integer.parseInt(f[1]), "msg", "forbidden word", "input_str", w);
		}
		for (byte[] b : upload.values()) if (b.length > db.optInt("maxAttachBytes", 5 << 20)) return o("resultCode", 601, "msg", "file too large", "input_str", "");
		if (p("bbs_title").trim().isEmpty() || p("bbs_review").trim().isEmpty()) return o("resultCode", 1, "msg", "title and content needed", "input_str", "");
		JSONObject e;
		if (mode.equals("modify")) {
			e = post(tb, p("number"));
			if (e == null) return o("resultCode", 1, "msg", "no such post", "input_str", "");
			if (!passOk(e, p("bbs_pass"))) return o("resultCode", 302, "msg", "wrong password", "input_str", "");
			for (String k : p("attach_idx").split(",")) if (num(k) >= 1 && num(k) <= 5) e.put("attach" + num(k), "");
		} else if (mode.equals("write") || mode.equals("reply")) {
			JSONObject parent = mode.equals("reply") ? post(tb, p("number")) : null;
			if (mode.equals("reply") && parent == null) return o("resultCode", 1, "msg", "no such post", "input_str", "");
			JSONObject m = member(p("user_id"));
			e = add("posts", o("tbName", tb, "bbs_id", s(m, "user_id"), "memberType", m == null ? "0" : s(m, "memberType"), "logo", s(m, "logo"),
					"writer", !p("bbs_name").isEmpty() ? p("bbs_name") : m == null ? NON_MEMBER : s(m, "nickName"), "pass", p("bbs_pass"), "regDate", now(), "bbsCount", "0", "recommand", "0",
					"isBlind", "FALSE", "isNotice", "N", "writeFrom", "Android-app", "seq", "0", "depth", "0", "ip", p("write_ip"), "device", p("device_key")));
			e.put("groups", parent == null ? s(e, "number") : s(parent, "groups"));
			if (parent != null) {
				int seq = i(parent, "seq");
				for (JSONObject x : all("posts")) if (s(x, "tbName").equals(tb) && s(x, "groups").equals(s(parent, "groups")) && x != e) seq = Math.max(seq, i(x, "seq"));
				e.put("seq", String.valueOf(seq + 1)).put("depth", String.valueOf(i(parent, "depth") + 1));
			}
		} else return o("resultCode", 1, "msg", "unknown mode", "input_str", "");
		e.put("title", p("bbs_title")).put("content", p("bbs_review")).put("viewLock", p("view_lock").equals("1") ? "1" : "0")
				.put("adChkFlag", p("ad_check_flag").isEmpty() ? "N" : p("ad_check_flag")).put("event", p("event_flag"));
		for (Map.Entry<String, byte[]> f : upload.entrySet()) if (f.getKey().matches("attach[1-5]")) {
			String path = "data/bbs/" + s(e, "number") + "_" + f.getKey() + "_" + System.nanoTime() + ".jpg";
			files.put("/" + path, f.getValue());
			e.put(f.getKey(), path);
		}
		return o("resultCode", 0, "msg", "", "input_str", "");
	}

	// --- comments

	JSONObject rippleRow(JSONObject c) throws JSONException {
		JSONObject m = member(s(c, "writer")), ad = null;
		if (m != null) for (JSONObject a : all("ads")) if (s(a, "guin_id").equals(s(m, "user_id")) && !y(a, "closed")) ad = a;
		JSONObject r = pick(new JSONObject(), c, "rippleRegDate isBlind isDelete isAdmin");
		return r.put("rippleNumber", s(c, "number")).put("rippleLogo", s(m, "logo")).put("rippleNick", s(c, "nick")).put("rippleComment", s(c, "comment"))
				.put("rippleWriter", s(c, "writer")).put("guinNumber", s(ad, "number")).put("advDayCount", s(ad, "adv_day_count")).put("advDaySum", s(ad, "adv_day_sum"));
	}

	JSONObject ripples(int code, String post, String regDate) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : comments(post)) l.add(rippleRow(c));
		l.sort((a, b) -> i(a, "rippleNumber") - i(b, "rippleNumber"));
		return list(o("resultCode", code, "totalCount", l.size(), "input_str", "", "rippleRegDate", regDate), "list", l);
	}

	boolean rippleOwner(JSONObject c, String id, String pass) {
		return (!id.isEmpty() && id.equals(s(c, "writer"))) || (!pass.isEmpty() && pass.equals(s(c, "pass")));
	}

	JSONObject rippleView() throws JSONException {
		JSONObject e = post(p("tbName"), p("number"));
		return e == null ? ripples(1, "", "") : ripples(0, s(e, "number"), "");
	}

	JSONObject rippleWrite() throws JSONException {
		JSONObject e = post(p("tbName"), p("number"));
		if (e == null || p("comment").trim().isEmpty()) return ripples(1, e == null ? "" : s(e, "number"), "");
		String w = forbidden(p("comment"));
		if (w != null) return ripples(604, s(e, "number"), "").put("input_str", w);
		JSONObject m = member(p("id"));
		JSONObject c = add("comments", o("post", s(e, "number"), "writer", s(m, "user_id"), "nick", m == null ? NON_MEMBER : s(m, "nickName"), "pass", p("password"),
				"comment", p("comment"), "rippleRegDate", now(), "isBlind", "FALSE", "isDelete", "N", "isAdmin", "N", "ip", p("user_ip"), "device", p("device_key"), "votes", "0"));
		return ripples(0, s(e, "number"), s(c, "rippleRegDate"));
	}

	JSONObject rippleModify() throws JSONException {
		JSONObject c = find("comments", "number", p("ripple_number"));
		if (c == null || y(c, "isDelete")) return ripples(1, "", "");
		if (!rippleOwner(c, p("id"), p("ripple_pass"))) return ripples(302, s(c, "post"), "");
		String w = forbidden(p("comment"));
		if (w != null) return ripples(604, s(c, "post"), "").put("input_str", w);
		c.put("comment", p("comment")).put("rippleRegDate", now());
		return ripples(0, s(c, "post"), s(c, "rippleRegDate"));
	}

	JSONObject rippleCheck() throws JSONException {
		JSONObject c = find("comments", "number", p("ripple_number"));
		return ripples(c != null && rippleOwner(c, "", p("ripple_pass")) ? 0 : 302, s(c, "post"), "");
	}

	JSONObject rippleDelete() throws JSONException {
		JSONObject c = find("comments", "number", p("ripple_number"));
		if (c == null || !s(c, "post").equals(p("number")) || y(c, "isDelete") || !rippleOwner(c, p("id"), p("password"))) return ripples(102, p("number"), "");
		c.put("isDelete", "Y");
		return ripples(0, s(c, "post"), "");
	}

	JSONObject rippleVote() throws JSONException {
		JSONObject c = find("comments", "number", p("number"));
		if (c == null || y(c, "isDelete")) return ripples(1, "", "");
		String key = "ripple:" + s(c, "number") + ":" + (p("user_id").isEmpty() ? p("dvce_unique_id") : p("user_id"));
		if (find("acts", "key", key) != null) return ripples(401, s(c, "post"), "");
		add("acts", o("key", key, "date", now()));
		inc(c, "votes");
		return ripples(0, s(c, "post"), "");
	}

	// --- notes

	JSONObject notes() throws JSONException {
		String owner = p("userId").isEmpty() ? p("dvce_unique_id") : p("userId");
		int mode = num(p("mode"));
		if (owner.isEmpty()) return res(1);
		if (mode == 3) {
			if (p("message").trim().isEmpty()) return res(1);
			JSONObject m = member(owner);
			add("notes", o("owner", owner, "dir", "out", "message", p("message"), "senderName", m == null ? NON_MEMBER : s(m, "user_name"), "regDate", now(), "readDate", ""));
		}
		List<JSONObject> in = new ArrayList<>(), unread = new ArrayList<>(), out = new ArrayList<>();
		for (JSONObject n : all("notes")) {
			if (!s(n, "owner").equals(owner) || y(n, "deleted")) continue;
			if (s(n, "dir").equals("in")) { in.add(n); if (s(n, "readDate").isEmpty()) unread.add(n); } else out.add(n);
		}
		List<JSONObject> src = mode == 0 ? in : mode == 1 ? unread : mode == 2 ? out : new ArrayList<>(), rows = new ArrayList<>();
		src.sort((a, b) -> i(b, "number") - i(a, "number"));
		for (JSONObject n : src) {
			if (rows.size() == page) break;
			if (!p("lastSeqNumber").isEmpty() && i(n, "number") >= num(p("lastSeqNumber"))) continue;
			JSONObject r = pick(new JSONObject(), n, "number message senderName regDate");
			rows.add(r.put("readDate", s(n, "readDate").isEmpty() ? "0000-00-00 00:00:00" : s(n, "readDate")));
		}
		return list(o("resultCode", 0, "totalCount", in.size(), "unreadCount", unread.size(), "sentCount", out.size()), "list", rows);
	}

	JSONObject noteUpdate() throws JSONException {
		JSONObject n = find("notes", "number", p("number"));
		if (n == null || y(n, "deleted") || (!p("userId").isEmpty() && !p("userId").equals(s(n, "owner")))) return res(1, "no such note");
		int mode = num(p("mode"));
		if (mode == 0) { if (s(n, "dir").equals("in") && s(n, "readDate").isEmpty()) n.put("readDate", now()); }
		else if ((mode == 1 && s(n, "dir").equals("in")) || (mode == 2 && s(n, "dir").equals("out"))) n.put("deleted", "Y");
		else return res(1, "wrong mode");
		return res(0, "");
	}

	// --- talks

	/** "user" for the side that opened the talk, "owner" for the ad (or post) side, null when not a participant. */
	static String side(JSONObject t, String who) { return who.isEmpty() ? null : who.equals(s(t, "user")) ? "user" : who.equals(s(t, "owner")) ? "owner" : null; }
	static String other(String side) { return side.equals("user") ? "owner" : "user"; }

	String nameOf(JSONObject t, String side) {
		JSONObject m = member(s(t, side));
		return m != null ? s(m, "nickName") : side.equals("user") ? s(t, "nick") : s(t, "ownerName");
	}

	JSONObject subject(JSONObject t) { return s(t, "kind").equals("guin") ? find("ads", "number", s(t, "subject")) : find("posts", "number", s(t, "subject")); }

	List<JSONObject> msgs(JSONObject t) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject m : all("messages")) if (s(m, "talk").equals(s(t, "id"))) l.add(m);
		l.sort((a, b) -> i(a, "id") - i(b, "id"));
		return l;
	}

	JSONObject talkList() throws JSONException {
		String who = p("user_id");
		boolean rejected = p("type").equals("reject");
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject t : all("talks")) {
			String sd = side(t, who);
			if (sd != null && !y(t, sd + "Exit") && y(t, sd + "Reject") == rejected) l.add(t);
		}
		l.sort((a, b) -> s(b, "date").compareTo(s(a, "date")));
		int off = Math.max(0, num(p("offset"))), lim = num(p("limit")) > 0 ? num(p("limit")) : 20;
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject t : l.subList(Math.min(off, l.size()), Math.min(l.size(), off + lim))) {
			String sd = side(t, who), od = other(sd);
			JSONObject a = subject(t), last = null;
			int badge = 0;
			for (JSONObject m : msgs(t)) { last = m; if (!s(m, "sender").equals(who) && !y(m, "confirm")) badge++; }
			boolean anon = member(s(t, "user")) == null;
			String otherName = nameOf(t, od) + (od.equals("user") && anon ? "(" : "");
			String loc = a == null ? "" : s(t, "kind").equals("guin") ? s(city(s(a, "city")), "name") : "";
			rows.add(o("BADGE", String.valueOf(badge), "MESSAGE", s(last, "type").equals("image") ? "(image)" : s(last, "text"),
					"GUIN_NAME", s(a, s(t, "kind").equals("guin") ? "guin_name" : "writer"), "GUIN_COM_NAME", s(a, s(t, "kind").equals("guin") ? "guin_com_name" : "writer"),
					"GUIN_TITLE", s(a, s(t, "kind").equals("guin") ? "guin_title" : "title"), "NAME", od.equals("user") && anon ? NON_MEMBER : nameOf(t, od),
					"DATE", s(t, "date").length() >= 10 ? s(t, "date").substring(0, 10) : s(t, "date"), "ID", s(t, "id"), "USER_ID", s(t, "user"),
					"DATETIME", s(t, "date"), "LOCATION", loc, "OTHER_NAME", otherName, "IS_GUIN_MAGAM", a == null || y(a, "closed") ? "Y" : "N",
					"IS_MEMBER_OUT", y(t, od + "Exit") ? "Y" : "N"));
		}
		JSONObject me = member(who);
		JSONObject r = talk("00", "").put("nickname", s(me, "nickName")).put("user_type", i(me, "memberType"));
		return list(r, "data", rows);
	}

	JSONObject addMessage(JSONObject t, String sender, String type, String text) throws JSONException {
		int id = 0;
		for (JSONObject m : all("messages")) id = Math.max(id, i(m, "id"));
		JSONObject m = o("id", String.valueOf(id + 1), "talk", s(t, "id"), "sender", sender, "type", type.isEmpty() ? "text" : type, "text", text, "datetime", now(), "confirm", "N", "pushed", "N");
		db.getJSONArray("messages").put(m);
		t.put("date", s(m, "datetime"));
		return m;
	}

	JSONObject talkAction() throws JSONException {
		String who = p("user_id"), type = p("type"), value = p("value");
		JSONArray ids = q.optJSONArray("talk_id");
		if (ids == null) ids = new JSONArray().put(p("talk_id"));
		JSONObject r = act("00", "");
		int done = 0;
		for (int k = 0; k < ids.length(); k++) {
			JSONObject t = find("talks", "id", ids.optString(k));
			String sd = t == null ? null : side(t, who);
			if (sd == null) continue;
			done++;
			switch (type) {
				case "exit": t.put(sd + "Exit", "Y"); break;
				case "reject": t.put(sd + "Reject", value.equals("Y") ? "Y" : "N"); break;
				case "alrim": t.put(sd + "Push", value.equals("N") ? "N" : "Y"); break;
				case "confirm": for (JSONObject m : msgs(t)) if (!s(m, "sender").equals(who)) m.put("confirm", "Y"); break;
				case "upload": {
					byte[] f = upload.get("file");
					if (f == null) return act("01", "no file");
					String name = "talk_" + s(t, "id") + "_" + System.nanoTime() + ".jpg";
					files.put("/data/talk/" + name, f);
					addMessage(t, who, "image", name);
					r.put("image_name", name);
					break;
				}
				default: return act("01", "unknown action");
			}
			for (JSONObject m : msgs(t))
				if (m.optString("sender").equals(who) && !y(m, "confirm") && (s(r, "not_confirm_min_id").isEmpty() || i(m, "id") < num(s(r, "not_confirm_min_id"))))
					r.put("not_confirm_min_id", s(m, "id"));
		}
		return done == 0 ? act("01", "no such talk") : r;
	}

	/** Opens (or finds) the talk between user_id and the ad of guin_seq (coslaw: the board post), adds the message, returns a window of messages. */
	JSONObject talkChat(String kind) throws JSONException {
		String who = p("user_id");
		if (who.isEmpty()) return talk("01", "no user").put("data", new JSONArray());
		JSONObject t = find("talks", "id", p("talk_id"));
		if (t != null && side(t, who) == null) return talk("01", "not your talk").put("data", new JSONArray());
		if (t == null) {
			JSONObject a = kind.equals("guin") ? find("ads", "number", p("guin_seq")) : find("posts", "number", p("guin_seq"));
			String owner = s(a, kind.equals("guin") ? "guin_id" : "bbs_id");
			if (a == null || owner.isEmpty() || owner.equals(who)) return talk("01", "no such subject").put("data", new JSONArray());
			for (JSONObject x : all("talks"))
				if (s(x, "kind").equals(kind) && s(x, "subject").equals(s(a, "number")) && s(x, "user").equals(who) && !y(x, "userExit")) t = x;
			if (t == null) {
				if (member(who) == null && (p("nick_name").trim().isEmpty() || forbidden(p("nick_name")) != null))
					return talk("08", "nickname not allowed").put("data", new JSONArray());
				int id = 0;
				for (JSONObject x : all("talks")) id = Math.max(id, i(x, "id"));
				t = o("id", String.valueOf(id + 1), "kind", kind, "subject", s(a, "number"), "user", who, "owner", owner, "nick", p("nick_name"), "date", now(),
						"userExit", "N", "ownerExit", "N", "userReject", "N", "ownerReject", "N", "userPush", "Y", "ownerPush", "Y");
				db.getJSONArray("talks").put(t);
			}
		}
		String sd = side(t, who), od = other(sd);
		boolean blocked = y(t, od + "Reject") || y(t, sd + "Reject");
		if (!p("message").isEmpty() && !blocked) addMessage(t, who, p("message_type"), p("message"));
		List<JSONObject> l = msgs(t), win = new ArrayList<>();
		int lim = num(p("limit")) > 0 ? num(p("limit")) : 50, max = num(p("max_id")), min = num(p("min_id"));
		for (JSONObject m : l) if ((max <= 0 || i(m, "id") > max) && (min <= 0 || i(m, "id") < min)) win.add(m);
		if (win.size() > lim) win = max > 0 ? win.subList(0, lim) : win.subList(win.size() - lim, win.size());
		JSONArray data = new JSONArray();
		for (JSONObject m : win) {
			if (!s(m, "sender").equals(who)) m.put("confirm", "Y");
			String dt = s(m, "datetime");
			data.put(o("ID", s(m, "id"), "USER_ID", s(m, "sender"), "NAME", nameOf(t, side(t, s(m, "sender"))), "MESSAGE_TYPE", s(m, "type"), "DATETIME", dt,
					"DATE", dt.substring(0, 10), "TIME", dt.substring(11, 16), "MESSAGE", s(m, "text"), "IS_CONFIRM", s(m, "confirm"), "GENDER", s(member(s(m, "sender")), "genderType")));
		}
		JSONObject a = subject(t);
		boolean guin = kind.equals("guin");
		JSONObject r = talk("00", "").put("talk_id", s(t, "id")).put("number", s(a, "number")).put("title", s(a, guin ? "guin_title" : "title"));
		r.put("push_flag", s(t, sd + "Push")).put("reject_flag", blocked ? "Y" : "N").put("direct_call", guin ? s(a, "guin_phone") : "")
				.put("use_type", guin ? String.valueOf(i(a, "callpin_use_type")) : "").put("callpin_code", guin ? s(a, "callpin") : "");
		return r.put("data", data);
	}
}
