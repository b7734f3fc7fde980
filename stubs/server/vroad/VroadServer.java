/*
 * Replacement for the app's backend server (not the real server): a small HTTP server on 127.0.0.1
 * answering GET/POST /vroad/index.php?c=...&m=... from data it holds in memory, seeded at start
 * from vroad/seed/*.json, and serving the files it holds (seeded under vroad/files/, uploads) under
 * /vroad/. Each area's calls are registered by its *Api class.
 */
package vroad;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class VroadServer {

	/** One call: c, m and every query, form and multipart value; uploaded files by field name. */
	public static class Req {
		public final Map<String, String> p = new HashMap<String, String>();
		public final Map<String, String> files = new HashMap<String, String>();

		public String get(String key) {
			String v = p.get(key);
			return v == null ? "" : v;
		}

		public int getInt(String key, int def) {
			try {
				return Integer.parseInt(get(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	/** A call's work; the answer is a String sent as it is, or a Map/List/JSON sent as JSON. */
	public interface Api {
		Object handle(Req r) throws Exception;
	}

	public static final int PORT = Integer.getInteger("vlook.port", 8910);
	public static final String BASE = "http://127.0.0.1:" + PORT + "/vroad/";
	private static VroadServer running;

	final Map<String, Api> apis = new HashMap<String, Api>();
	public final Store store = new Store();
	private final File fileDir;
	private HttpServer http;

	private VroadServer() throws IOException {
		fileDir = Files.createTempDirectory("vroad-files").toFile();
		CoreApi.register(this);
		AccountApi.register(this);
		TrafficApi.register(this);
		OfficialApi.register(this);
		TalkApi.register(this);
		RadioApi.register(this);
		MapsApi.register(this);
		NewsApi.register(this);
	}

	/** Starts the server once per JVM (later calls return it); data is reseeded by reset(). */
	public static synchronized VroadServer start() throws IOException {
		if (running == null) {
			VroadServer server = new VroadServer();
			server.store.seed();
			try {
				server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
			} catch (BindException e) {
				throw new IOException("port " + PORT + " is taken; set -Dvlook.port", e);
			}
			server.http.createContext("/vroad/", server::serve);
			server.http.start();
			running = server;
		}
		return running;
	}

	/** Forgets every change: the data is seeded afresh and uploads are dropped. */
	public synchronized void reset() {
		store.seed();
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("vroad server on http://127.0.0.1:" + PORT + "/vroad/");
	}

	/** Seconds since the epoch in the pattern, in China's time, the zone of the app's users. */
	static String time(String pattern, Object seconds) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return format.format(new Date(Long.parseLong("" + seconds) * 1000));
	}

	/** The URL the app loads a stored file (a path relative to /vroad/) from. */
	static String url(Object path) {
		return BASE + path;
	}

	void on(String c, String m, Api api) {
		apis.put(c + "." + m, api);
	}

	/** Stores an uploaded file and returns its path relative to /vroad/. */
	String saveUpload(String name, byte[] data) throws IOException {
		String path = "uploads/" + System.nanoTime() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		File file = new File(fileDir, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return path;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/vroad/".length());
		int status = 200;
		byte[] body;
		String type = "text/html; charset=utf-8";
		try {
			if (path.equals("index.php") || path.isEmpty()) {
				Req r = new Req();
				parseQuery(ex.getRequestURI().getRawQuery(), r.p);
				if ("POST".equals(ex.getRequestMethod())) {
					parseBody(ex, r);
				}
				Api api = apis.get(r.get("c") + "." + r.get("m"));
				Object answer = api == null ? null : api.handle(r);
				if (api == null) {
					status = 404;
					body = "no such call".getBytes(StandardCharsets.UTF_8);
				} else {
					body = toText(answer).getBytes(StandardCharsets.UTF_8);
				}
			} else {
				body = readFile(path);
				type = "application/octet-stream";
				if (body == null) {
					status = 404;
					body = new byte[0];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private byte[] readFile(String path) throws IOException {
		if (path.contains("..")) {
			return null;
		}
		File file = new File(fileDir, path);
		if (file.isFile()) {
			return Files.readAllBytes(file.toPath());
		}
		InputStream in = VroadServer.class.getResourceAsStream("files/" + path);
		return in == null ? null : readAll(in);
	}

	static String toText(Object answer) {
		if (answer == null) {
			return "";
		}
		if (answer instanceof Map) {
			return new JSONObject((Map<?, ?>) answer).toString();
		}
		if (answer instanceof Collection) {
			return new JSONArray((Collection<?>) answer).toString();
		}
		return answer.toString();
	}

	private static void parseQuery(String raw, Map<String, String> into) throws IOException {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private void parseBody(HttpExchange ex, Req r) throws IOException {
		byte[] data = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
			for (byte[] part : split(data, boundary.getBytes(StandardCharsets.ISO_8859_1))) {
				int headerEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
				if (headerEnd < 0) {
					continue;
				}
				String headers = new String(part, 0, headerEnd, StandardCharsets.UTF_8);
				byte[] content = java.util.Arrays.copyOfRange(part, headerEnd + 4, part.length - 2);
				String name = attribute(headers, "name");
				String filename = attribute(headers, "filename");
				if (filename == null) {
					r.p.put(name, new String(content, StandardCharsets.UTF_8));
				} else {
					String stored = saveUpload(filename, content);
					r.files.put(name, stored);
					r.p.put(name, stored);
				}
			}
		} else {
			parseQuery(new String(data, StandardCharsets.UTF_8), r.p);
		}
	}

	private static String attribute(String headers, String key) {
		int at = headers.indexOf(" " + key + "=\"");
		if (at < 0) {
			at = headers.indexOf(";" + key + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int start = at + key.length() + 3;
		return headers.substring(start, headers.indexOf('"', start));
	}

	private static List<byte[]> split(byte[] data, byte[] boundary) {
		List<byte[]> parts = new ArrayList<byte[]>();
		int at = indexOf(data, boundary, 0);
		while (at >= 0) {
			int start = at + boundary.length + 2;
			int next = indexOf(data, boundary, start);
			if (next < 0) {
				break;
			}
			parts.add(java.util.Arrays.copyOfRange(data, start, next));
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** Rows as string maps, by table; ids are numbered per table. */
	public static class Store {
		private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();

		synchronized void seed() {
			tables.clear();
			for (String area : new String[] { "core", "account", "traffic", "official", "talk", "radio", "maps", "news" }) {
				InputStream in = VroadServer.class.getResourceAsStream("seed/" + area + ".json");
				if (in == null) {
					continue;
				}
				try {
					JSONObject seed = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
					for (java.util.Iterator<String> it = seed.keys(); it.hasNext();) {
						String name = it.next();
						JSONArray rows = seed.getJSONArray(name);
						for (int i = 0; i < rows.length(); i++) {
							Map<String, Object> row = new LinkedHashMap<String, Object>();
							JSONObject o = rows.getJSONObject(i);
							for (java.util.Iterator<String> k = o.keys(); k.hasNext();) {
								String key = k.next();
								row.put(key, o.get(key) instanceof String ? o.get(key) : o.get(key).toString());
							}
							insert(name, row);
						}
					}
				} catch (Exception e) {
					throw new IllegalStateException("bad seed " + area, e);
				}
			}
		}

		public synchronized List<Map<String, Object>> table(String name) {
			List<Map<String, Object>> rows = tables.get(name);
			if (rows == null) {
				rows = new ArrayList<Map<String, Object>>();
				tables.put(name, rows);
			}
			return rows;
		}

		/** Adds the row, giving it the next id unless it has one, and addtime (seconds) unless set. */
		public synchronized Map<String, Object> insert(String name, Map<String, Object> row) {
			List<Map<String, Object>> rows = table(name);
			if (!row.containsKey("id")) {
				int max = 0;
				for (Map<String, Object> r : rows) {
					max = Math.max(max, Integer.parseInt(r.get("id").toString()));
				}
				row.put("id", String.valueOf(max + 1));
			}
			if (!row.containsKey("addtime")) {
				row.put("addtime", now());
			}
			rows.add(row);
			return row;
		}

		/** Rows whose key equals value, newest (highest id) first. */
		public synchronized List<Map<String, Object>> where(String name, String key, String value) {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : table(name)) {
				if (key == null || value.equals(String.valueOf(r.get(key)))) {
					found.add(r);
				}
			}
			found.sort((a, b) -> Integer.parseInt(b.get("id").toString()) - Integer.parseInt(a.get("id").toString()));
			return found;
		}

		public synchronized Map<String, Object> find(String name, String key, String value) {
			List<Map<String, Object>> found = where(name, key, value);
			return found.isEmpty() ? null : found.get(0);
		}

		public synchronized boolean delete(String name, String id) {
			return table(name).removeIf(r -> id.equals(r.get("id")));
		}

		/** Page (from 1) of the rows, size rows a page. */
		public static List<Map<String, Object>> page(List<Map<String, Object>> rows, int page, int size) {
			int from = Math.max(page - 1, 0) * size;
			return new ArrayList<Map<String, Object>>(rows.subList(Math.min(from, rows.size()),
					Math.min(from + size, rows.size())));
		}

		public static String now() {
			return String.valueOf(System.currentTimeMillis() / 1000);
		}
	}
}
