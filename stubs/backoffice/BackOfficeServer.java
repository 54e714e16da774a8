package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stand-in for the restaurant back office, not the real one: it answers the PHP scripts under
 * /androidphp/ that the app posts to, and serves the pictures under /gambar/, from seed.json and
 * an in-memory copy of today's orders. Orders in the seed carry times only and take the server's
 * current date. Every status update bumps the last-update time that servedget, servedmode2get and
 * servedgetupdatetodatetime compare against.
 */
public class BackOfficeServer {
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final HttpServer server;
	/** The back office's data, loaded from seed.json; a test may change it. */
	public final JSONObject seed;
	private final Map<String, byte[]> pictures = new LinkedHashMap<>();
	private String lastUpdate = LocalDateTime.now().format(STAMP);

	public BackOfficeServer(int port) {
		try (InputStream in = BackOfficeServer.class.getResourceAsStream("seed.json")) {
			seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			JSONArray pics = seed.getJSONArray("pictures");
			for (int i = 0; i < pics.length(); i++) {
				JSONObject pic = pics.getJSONObject(i);
				pictures.put(pic.getString("file"), png(Integer.parseInt(pic.getString("rgb"), 16)));
			}
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) {
		BackOfficeServer backOffice = new BackOfficeServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		backOffice.start();
		System.out.println("listening on 127.0.0.1:" + backOffice.port());
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String type = "text/html; charset=UTF-8";
		int code = 200;
		byte[] body;
		try {
			String reply = null;
			if (path.startsWith("/gambar/") && pictures.containsKey(path.substring(8))) {
				type = "image/png";
				body = pictures.get(path.substring(8));
			} else {
				if (path.startsWith("/androidphp/") && path.endsWith(".php"))
					reply = reply(path.substring(12, path.length() - 4), params(ex));
				if (reply == null) {
					code = 404;
					reply = "Object not found!";
				}
				body = reply.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			ex.getResponseBody().write(body);
		ex.close();
	}

	/** The reply text of one script, or null for a script the back office does not have. */
	private String reply(String script, Map<String, String> p) throws JSONException {
		switch (script) {
			case "getkontro":
				return kontro(p);
			case "getversion":
				return seed.has("webAksesVersion") ? String.valueOf(seed.getInt("webAksesVersion")) : null;
			case "cekversion":
				return seed.getString("appVersionCode").equals(p("app_version", p).trim()) ? "1" : "0";
			case "logakses":
				return "";
			case "cekpinadmin":
				return seed.getString("adminPin").equals(p("pin_admin", p).trim()) ? "1" : "0";
			case "getlistecrlstgroup":
				return user(p) == null ? "" : records(seed.getJSONArray("eceranGroup1"), "ID# Tipe# Nama Picture PictureExist#");
			case "getlistecrlstgroup2":
				return user(p) == null ? "" : records(seed.getJSONArray("eceranGroup2"), "ID# Tipe# Nama Picture PictureExist#");
			case "getlistecrlst":
				return user(p) == null ? "" : records(seed.getJSONArray("eceranLists"), "ID# List GrpEcrID# GrpEc2ID# Hide#");
			case "getlistgrpstk":
				return user(p) == null ? "" : records(seed.getJSONArray("groups1"), "ID# Nama HideJual# HideTakingOrder# Picture PictureExist#");
			case "getlistgrpst2":
				return user(p) == null ? "" : records(seed.getJSONArray("groups2"), "ID# Nama GroupStk# HideJual# HideTakingOrder# Picture PictureExist#");
			case "getlistgrpst3":
				return user(p) == null ? "" : records(seed.getJSONArray("groups3"), "ID# Nama GroupSt2# HideJual# HideTakingOrder# Picture PictureExist#");
			case "getlistitemtakingorder":
				return user(p) == null ? "" : items(p);
			case "getlistgambar": {
				// lists the seed's pictures; one added to the seed after the start has no file here
				if (user(p) == null)
					return "";
				JSONArray pics = seed.getJSONArray("pictures"), listed = new JSONArray();
				for (int i = 0; i < pics.length(); i++)
					listed.put(pics.getJSONObject(i).getString("file"));
				return new JSONObject().put("total", listed.length()).put("gambar", listed).toString();
			}
			case "servedget":
				return p("getlastupdateto", p).equals("1") ? lastUpdate : served(p, true);
			case "servedmode2get":
				return served(p, false);
			case "servedgetupdatetodatetime":
				return lastUpdate;
			case "servedupdate": {
				String flag = p("siapantar", p).equals("2") ? "D_Siap" : p("siapantar", p).equals("1") ? "D_Antar" : null;
				return flag == null ? "siapantar must be 1 or 2" : update(p("jsonidtoex", p), flag);
			}
			case "servedmode2updatestatus": {
				List<String> flags = new ArrayList<>();
				if (p("persiapan", p).equals("1"))
					flags.add("D_Persiapan");
				if (p("siap", p).equals("1"))
					flags.add("D_Siap");
				if (p("antar", p).equals("1"))
					flags.add("D_Antar");
				return update(p("jsonarray_TOEX_ID", p), flags.toArray(new String[0]));
			}
			case "outstandinggetecrlst":
				return outstanding(p, "EcrLstID", "EcrLst");
			case "outstandinggnopenjualan":
				return outstanding(p, "NoFaktur", "NoFaktur");
			case "outstandinggetecrlstitem":
				return outstandingItems(p, "EcrLstID", "EcrLstID");
			case "outstandinggnopenjualanitem":
				return outstandingItems(p, "NoFaktur", "NoPenjualan");
			default:
				return null;
		}
	}

	private static String p(String name, Map<String, String> p) {
		return p.getOrDefault(name, "");
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static List<String> keys(JSONObject o) {
		List<String> keys = new ArrayList<>();
		for (Iterator<String> it = o.keys(); it.hasNext(); )
			keys.add(it.next());
		return keys;
	}

	private JSONObject user(Map<String, String> p) throws JSONException {
		JSONArray users = seed.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (u.getString("UserName").equals(p("login_user", p)) && u.getString("Password").equals(p("login_pass", p)))
				return u;
		}
		return null;
	}

	private String kontro(Map<String, String> p) throws JSONException {
		JSONObject src = seed.getJSONObject("kontro"), k = new JSONObject();
		for (String key : keys(src))
			k.put(key, src.get(key));
		JSONObject user = user(p);
		k.put("DataID", String.valueOf(seed.getInt("dataId")));
		k.put("UserName", user != null ? user.getString("UserName") : p("login_user", p));
		k.put("UserLevel", user != null ? user.getString("UserLevel") : "0");
		k.put("IsUserValid", user != null ? "1" : "0");
		return k.toString();
	}

	/** The named fields of a seed record as text; a field marked # defaults to "0", others to "". */
	private JSONObject record(JSONObject src, String fields) throws JSONException {
		JSONObject r = new JSONObject();
		for (String key : fields.split(" ")) {
			boolean number = key.endsWith("#");
			key = number ? key.substring(0, key.length() - 1) : key;
			r.put(key, src.has(key) ? src.get(key).toString() : number ? "0" : "");
		}
		if (r.has("PictureExist"))
			r.put("PictureExist", pictures.containsKey(r.getString("Picture")) ? "1" : "0");
		return r;
	}

	private String records(JSONArray src, String fields) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < src.length(); i++)
			out.put(record(src.getJSONObject(i), fields));
		return new JSONObject().put("TotalRecords", out.length()).put("Records", out).toString();
	}

	/** Page 999999 gives the counts; page n gives up to itemPageSize items after lastrec (or after the earlier pages). */
	private String items(Map<String, String> p) throws JSONException {
		JSONArray all = seed.getJSONArray("items");
		int size = seed.getInt("itemPageSize"), page = toInt(p("page", p)), lastRec = toInt(p("lastrec", p));
		if (page == 999999)
			return new JSONObject().put("TotalRecords", all.length()).put("TotalPages", (all.length() + size - 1) / size)
					.put("Records", new JSONArray()).toString();
		JSONArray out = new JSONArray();
		int skip = lastRec > 0 ? 0 : (page - 1) * size, lastId = lastRec;
		for (int i = 0; i < all.length() && out.length() < size; i++) {
			JSONObject item = all.getJSONObject(i);
			if (item.getInt("ID") <= lastRec || skip-- > 0)
				continue;
			out.put(item(item));
			lastId = item.getInt("ID");
		}
		return new JSONObject().put("TotalRecords", out.length()).put("LastRec", lastId).put("Records", out).toString();
	}

	private JSONObject item(JSONObject item) throws JSONException {
		JSONObject r = record(item, "ID# Jenis# Kode KodeC2 KodeC3 KodeC4 KodeC5 Nama NamaEx1 NamaEx2 GrpStkID# GrpSt2ID# GrpSt3ID#"
				+ " ExtInfo1 ExtInfo2 ExtInfo3 Picture PictureExist# NotAvailable# SubInfo1 SubInfo2 SubInfo3 SubInfo4");
		r.put("GroupStk", groupName("groups1", item.optInt("GrpStkID")));
		r.put("GroupSt2", groupName("groups2", item.optInt("GrpSt2ID")));
		r.put("GroupSt3", groupName("groups3", item.optInt("GrpSt3ID")));
		JSONArray units = item.getJSONArray("Units");
		String list = "";
		for (int n = 1; n <= 10; n++) {
			String pos = n < 10 ? "0" + n : "10";
			JSONArray unit = units.optJSONArray(n - 1);
			r.put("Sat_" + pos, unit == null ? "###" : unit.getString(0));
			r.put("Sat_K_" + pos, unit == null ? "0" : unit.get(1).toString());
			if (unit != null)
				list = list + (list.isEmpty() ? "" : ";") + unit.getString(0);
		}
		r.put("SatuanList", list);
		return r;
	}

	private String groupName(String groups, int id) throws JSONException {
		JSONArray all = seed.getJSONArray(groups);
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("ID") == id)
				return all.getJSONObject(i).getString("Nama");
		return "";
	}

	private String unitName(int stockId, int position) throws JSONException {
		JSONArray items = seed.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONArray unit = item.getInt("ID") == stockId ? item.getJSONArray("Units").optJSONArray(position - 1) : null;
			if (unit != null)
				return unit.getString(0);
		}
		return "";
	}

	/** One flat row per order line (order fields and line fields) of the orders on that date. */
	private List<JSONObject> rows(String date) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		if (!LocalDate.now().toString().equals(date))
			return rows;
		JSONArray orders = seed.getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject order = orders.getJSONObject(i);
			JSONArray lines = order.getJSONArray("lines");
			for (int j = 0; j < lines.length(); j++) {
				JSONObject line = lines.getJSONObject(j), r = new JSONObject();
				for (String key : keys(order))
					if (!key.equals("lines") && !key.equals("InputTime"))
						r.put(key, order.get(key));
				r.put("InputDateTime", date + " " + order.getString("InputTime"));
				r.put("D_StockNon", "").put("D_SatuanC", "").put("D_Catatan", "").put("D_AlasanBatal", "");
				r.put("D_BonJumlah", 0).put("D_BonSatuan", 0).put("D_Persiapan", 0).put("D_Siap", 0).put("D_Antar", 0);
				for (String key : keys(line))
					r.put(key, line.get(key));
				int stockId = r.getInt("D_StockID");
				if (stockId > 0)
					r.put("D_SatuanC", unitName(stockId, r.getDouble("D_BonJumlah") > 0 ? r.getInt("D_BonSatuan") : r.getInt("D_Satuan")));
				rows.add(r);
			}
		}
		return rows;
	}

	/** Mode 1 (servedget) leaves out cancelled lines and lines of non-stock items. */
	private String served(Map<String, String> p, boolean mode1) throws JSONException {
		List<JSONObject> rows = rows(p("tgltransaksi", p));
		if (mode1)
			rows.removeIf(r -> r.optInt("D_StockID") <= 0 || !r.optString("D_AlasanBatal").isEmpty());
		if (rows.isEmpty())
			return "0";
		if (lastUpdate.compareTo(p("tgllastupdate", p)) <= 0)
			return "1";
		return new JSONObject().put("rows", new JSONArray(rows)).toString();
	}

	/** Sets each flag to 1 on the lines whose D_TakingOrderExID is in {"records":[...]}; "" when done. */
	private String update(String json, String... flags) throws JSONException {
		Set<Integer> ids = new HashSet<>();
		try {
			JSONArray records = new JSONObject(json).getJSONArray("records");
			for (int i = 0; i < records.length(); i++)
				ids.add(records.getInt(i));
		} catch (JSONException e) {
			return "bad record list: " + json;
		}
		JSONArray orders = seed.getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++) {
			JSONArray lines = orders.getJSONObject(i).getJSONArray("lines");
			for (int j = 0; j < lines.length(); j++)
				if (ids.contains(lines.getJSONObject(j).getInt("D_TakingOrderExID")))
					for (String flag : flags)
						lines.getJSONObject(j).put(flag, 1);
		}
		String now = LocalDateTime.now().format(STAMP);
		lastUpdate = now.compareTo(lastUpdate) > 0 ? now : LocalDateTime.parse(lastUpdate, STAMP).plusSeconds(1).format(STAMP);
		return "";
	}

	/** Per table (or sale number): the lines not yet delivered and not cancelled, and 1 when none is left. */
	private String outstanding(Map<String, String> p, String field, String prefix) throws JSONException {
		TreeMap<Integer, Integer> left = new TreeMap<>();
		for (JSONObject r : rows(p("tgltransaksi", p)))
			left.merge(r.getInt(field), r.getString("D_AlasanBatal").isEmpty() && r.getInt("D_Antar") == 0 ? 1 : 0, Integer::sum);
		if (left.isEmpty())
			return "0";
		JSONArray ids = new JSONArray(), delivered = new JSONArray(), remaining = new JSONArray();
		for (Map.Entry<Integer, Integer> e : left.entrySet()) {
			ids.put(e.getKey());
			delivered.put(e.getValue() == 0 ? 1 : 0);
			remaining.put(e.getValue());
		}
		return new JSONObject().put(prefix + "ID", ids).put(prefix + "Antar", delivered).put(prefix + "SisaPesan", remaining).toString();
	}

	private String outstandingItems(Map<String, String> p, String field, String param) throws JSONException {
		int id = toInt(p(param, p));
		List<JSONObject> rows = rows(p("tgltransaksi", p));
		rows.removeIf(r -> r.optInt(field) != id);
		return rows.isEmpty() ? "0" : new JSONObject().put("rows", new JSONArray(rows)).toString();
	}

	/** Form fields from the query string and an urlencoded body; a repeated field keeps its last value. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Charset charset = StandardCharsets.UTF_8;
		if (type != null && type.contains("charset="))
			charset = Charset.forName(type.substring(type.indexOf("charset=") + 8).split(";")[0].replace("\"", "").trim());
		parse(p, ex.getRequestURI().getRawQuery(), charset);
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		if (type == null || type.contains("x-www-form-urlencoded"))
			parse(p, body, charset);
		return p;
	}

	private static void parse(Map<String, String> p, String text, Charset charset) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.isEmpty())
				continue;
			p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
		}
	}

	/** An 8x8 PNG of one colour. */
	private static byte[] png(int rgb) throws IOException {
		int size = 8, stride = 1 + size * 3;
		byte[] raw = new byte[size * stride];
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++) {
				int at = y * stride + 1 + x * 3;
				raw[at] = (byte) (rgb >> 16);
				raw[at + 1] = (byte) (rgb >> 8);
				raw[at + 2] = (byte) rgb;
			}
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(packed)) {
			deflater.write(raw);
		}
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(size);
		h.writeInt(size);
		h.write(new byte[] {8, 2, 0, 0, 0});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(d, "IHDR", header.toByteArray());
		chunk(d, "IDAT", packed.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
