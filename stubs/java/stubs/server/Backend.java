// Stand-in for the app's backend server: an HTTP server on 127.0.0.1 (port from the system
// property dahuo.port, default 18080) whose paths are the app's endpoint names (R.string names),
// plus the upload store (/upload, /files/...), placeholder art (/img/...) and the QR images (zxing).
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Backend {
	interface Op {
		Object run(P p) throws Exception;
	}

	static final Map<String, Op> ops = new HashMap<>();
	/** The endpoint calls answered so far, as "name:status" (tests check that a screen's calls were answered). */
	public static final List<String> served = new java.util.concurrent.CopyOnWriteArrayList<>();
	static Store store;
	static HttpServer server;

	/**
	 * Starts the server once per class loader and returns its store (later calls return the same store). A test
	 * sandbox with its own class loader stops the server that another one left (kept in the system properties)
	 * and serves its own store.
	 */
	public static synchronized Store start() {
		if (store != null && System.getProperties().get("dahuo.backend") == server)
			return store;
		int port = Integer.getInteger("dahuo.port", 18080);
		String base = "http://127.0.0.1:" + port + "/";
		// on another port than the app's server_url, the app in this JVM is pointed at it
		System.getProperties().putIfAbsent("dahuo.server", base);
		System.getProperties().putIfAbsent("dahuo.upload", base + "upload");
		Store s = store;
		if (s == null) {
			s = new Store(base);
			Buyer.register(s, ops);
			Cook.register(s, ops);
		}
		Object old = System.getProperties().remove("dahuo.backend");
		if (old instanceof HttpServer)
			((HttpServer) old).stop(0);
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		} catch (IOException e) {
			throw new RuntimeException("backend port " + port, e);
		}
		server.createContext("/", Backend::handle);
		server.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread th = new Thread(r, "backend");
			th.setDaemon(true);
			return th;
		}));
		server.start();
		System.getProperties().put("dahuo.backend", server);
		store = s;
		return s;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("backend on " + store.base + " (" + ops.size() + " endpoints)");
		Thread.currentThread().join();
	}

	/** The SMS code last issued for the phone (there is no SMS gateway; tests read it here). */
	public static String lastCode(String phone) {
		return store == null ? null : store.codes.get(phone);
	}

	static void handle(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "application/json; charset=utf-8";
		List<String> cookies = new ArrayList<>();
		try {
			String name = ex.getRequestURI().getRawPath().substring(1);
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> prm = new LinkedHashMap<>();
			form(ex.getRequestURI().getRawQuery(), prm);
			if (name.equals("upload")) {
				out = json(upload(prm.get("name"), body, ex.getRequestHeaders().containsKey("X-Vod-Token")));
			} else if (name.startsWith("files/")) {
				out = store.files.get(dec(name.substring(6)));
				if (out == null) {
					send(ex, 404, "text/plain", "no file".getBytes(), cookies);
					return;
				}
				type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "image/jpeg";
			} else if (name.startsWith("img/")) {
				out = art(name);
				type = "image/png";
			} else {
				String ct = Store.str(ex.getRequestHeaders().getFirst("Content-Type"));
				if (!ct.startsWith("multipart"))
					form(new String(body, StandardCharsets.ISO_8859_1), prm);
				P p = new P(prm, ex.getRequestHeaders().getFirst("Cookie"));
				Op op = ops.get(name);
				if (op == null && name.endsWith(".do")) // paths the app names with the real server's suffix
					op = ops.get(name.substring(0, name.length() - 3));
				Object r;
				if (op == null)
					r = Rep.err("没有这个接口: " + name);
				else
					synchronized (store) {
						r = op.run(p);
					}
				if (r instanceof byte[]) {
					out = (byte[]) r;
					type = "image/png";
				} else if (r instanceof String) {
					out = ((String) r).getBytes(StandardCharsets.UTF_8);
					type = "text/html; charset=utf-8";
				} else {
					Rep rep = (Rep) r;
					served.add(name + ":" + rep.info.get("status"));
					cookies.addAll(rep.cookies);
					out = json(rep);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = json(Rep.err("服务器错误: " + e));
		}
		send(ex, 200, type, out, cookies);
	}

	static void send(HttpExchange ex, int code, String type, byte[] out, List<String> cookies) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		for (String c : cookies)
			ex.getResponseHeaders().add("Set-Cookie", c + "; Path=/");
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static byte[] json(Object o) {
		return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
	}

	/** Parses a=b&c=d (percent-escaped or raw UTF-8) into m; later keys overwrite earlier ones. */
	static void form(String q, Map<String, String> m) {
		if (q == null || q.isEmpty())
			return;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				m.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
			else if (!kv.isEmpty())
				m.put(dec(kv), "");
		}
	}

	static String dec(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length()) {
				try {
					b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
					i += 2;
					continue;
				} catch (NumberFormatException e) {
					// a lone '%' stays as it is
				}
			}
			if (c == '+')
				b.write(' ');
			else if (c < 256)
				b.write(c);
			else
				b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	// ---- uploads (framework.util.oss and the VOD stand-ins post here) ----

	/** The bucket (framework.util.oss) keeps an object under the name the app gives it; the VOD names it by its videoId. */
	static synchronized Map<String, Object> upload(String name, byte[] body, boolean vod) {
		String id = String.valueOf(store.files.size() + 1);
		String file = (vod ? id + "-" : "") + (name == null || name.isEmpty() ? "file.jpg" : name.replaceAll("[/\\\\?&#\\s]", "_"));
		store.files.put(file, body);
		Map<String, Object> info = Store.row("status", 1, "img", file, "url", store.base + "files/" + file);
		return Store.row("url", store.base + "files/" + file, "videoId", id, "infoMap", info);
	}

	// ---- images ----

	/** Placeholder art: a solid square on a solid ground, colours taken from the name. */
	static byte[] art(String name) {
		int h = name.hashCode(), w = 120;
		int bg = 0xff000000 | (h & 0x7f7f7f) + 0x404040, fg = 0xffffffff - (bg & 0xffffff) / 3;
		int[] px = new int[w * w];
		for (int y = 0; y < w; y++)
			for (int x = 0; x < w; x++)
				px[y * w + x] = x > 30 && x < 90 && y > 30 && y < 90 ? fg : bg;
		return png(w, w, px);
	}

	/** The payload as a QR code (zxing), black on white with its quiet zone. */
	static byte[] qr(String payload) {
		try {
			BitMatrix m = new QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, 264, 264);
			int w = m.getWidth(), h = m.getHeight();
			int[] px = new int[w * h];
			for (int i = 0; i < px.length; i++)
				px[i] = m.get(i % w, i / w) ? 0xff000000 : 0xffffffff;
			return png(w, h, px);
		} catch (WriterException e) {
			throw new RuntimeException(e);
		}
	}

	static byte[] png(int w, int h, int[] argb) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int c = argb[y * w + x];
				raw.write(c >> 16 & 0xff);
				raw.write(c >> 8 & 0xff);
				raw.write(c & 0xff);
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished())
			z.write(buf, 0, d.deflate(buf));
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		byte[] ihdr = { 0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0 };
		for (int i = 0; i < 4; i++) {
			ihdr[i] = (byte) (w >> (24 - 8 * i));
			ihdr[4 + i] = (byte) (h >> (24 - 8 * i));
		}
		chunk(o, "IHDR", ihdr);
		chunk(o, "IDAT", z.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return o.toByteArray();
	}

	static void chunk(ByteArrayOutputStream o, String type, byte[] data) {
		int n = data.length;
		o.writeBytes(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		o.writeBytes(t);
		o.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		o.writeBytes(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}
}

/** Request parameters (query string and form body merged) with lenient converters. */
class P {
	final Map<String, String> m;
	final Map<String, String> cookie = new HashMap<>();

	P(Map<String, String> m, String cookies) {
		this.m = m;
		for (String c : Store.str(cookies).split(";")) {
			int i = c.indexOf('=');
			if (i > 0)
				cookie.put(c.substring(0, i).trim(), c.substring(i + 1).trim());
		}
	}

	String s(String k) {
		String v = m.get(k);
		return v == null || "null".equals(v) || "undefined".equals(v) ? "" : v.trim();
	}

	int i(String k) {
		return Store.toInt(s(k));
	}

	double d(String k) {
		return Store.num(s(k));
	}

	boolean has(String k) {
		return !s(k).isEmpty();
	}

	/** The buyer: the uid parameter, or the one the login cookie names. */
	int uid() {
		int u = i("uid");
		return u > 0 ? u : Store.toInt(cookie.get("dhuid"));
	}

	/** The logged-in cook: the cid parameter, or the one the login cookie names. */
	int cid() {
		int c = i("cid");
		return c > 0 ? c : Store.toInt(cookie.get("dhcid"));
	}
}

/** One reply in the shape com.calrilix.bean.JsonResult4 parses. */
class Rep extends LinkedHashMap<String, Object> {
	final LinkedHashMap<String, Object> info = new LinkedHashMap<>();
	final transient List<String> cookies = new ArrayList<>();

	Rep() {
		put("infoMap", info);
	}

	static Rep ok() {
		return new Rep().i("status", 1);
	}

	static Rep ok(String message) {
		return ok().i("message", message);
	}

	static Rep err(String message) {
		return new Rep().i("status", 0).i("message", message);
	}

	Rep i(String k, Object v) {
		info.put(k, v);
		return this;
	}

	Rep all(Map<String, Object> m) {
		info.putAll(m);
		return this;
	}

	Rep l(List<?> rows) {
		put("resultList", rows);
		return this;
	}

	Rep l2(List<?> rows) {
		put("resultList2", rows);
		return this;
	}

	Rep l3(List<?> rows) {
		put("resultList3", rows);
		return this;
	}

	Rep l4(List<?> rows) {
		put("resultList4", rows);
		return this;
	}

	/** One page (topage, pagesize) of rows into resultList, with infoMap.pageinfo. */
	Rep page(List<Map<String, Object>> rows, P p) {
		int page = Math.max(1, p.i("topage")), size = p.i("pagesize") > 0 ? p.i("pagesize") : 10;
		int from = Math.min(rows.size(), (page - 1) * size), to = Math.min(rows.size(), from + size);
		boolean more = to < rows.size();
		i("pageinfo", Store.row("hasNextPage", more ? "true" : "false", "nextpage", more ? page + 1 : -1,
				"topage", page, "count", rows.size()));
		return l(new ArrayList<>(rows.subList(from, to)));
	}
}
