// Replacement of the app's backend (HttpUtil's HOST) on this machine; it prints the SMS codes it cannot send.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BangServer {
	private final Store store = new Store();
	private final HttpServer http;

	private BangServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", ex -> {
			try {
				handle(ex);
			} finally {
				ex.close();
			}
		});
		http.start();
	}

	/** Starts a server on port (0: any free port). */
	public static BangServer start(int port) throws IOException {
		return new BangServer(port);
	}

	public static void main(String[] args) throws IOException {
		System.out.println("Bang server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** The last SMS code sent to mobile, of any type. */
	public String lastCode(String mobile) {
		return store.lastCode(mobile);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		Map<String, String> query = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		byte[] body;
		if (path.equals("photo/download")) {
			body = store.photo(query.get("fileName"));
			ex.getResponseHeaders().set("Content-Type", "image/jpeg");
		} else {
			JSONObject answer = path.equals("photo/upload") ? store.upload(part(ex, "photo")) : store.call(path, query);
			body = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) ex.getResponseBody().write(body);
	}

	/** The bytes of the named field of a multipart/form-data request, or null. */
	private static byte[] part(HttpExchange ex, String field) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) return null;
		String boundary = "\r\n--" + type.substring(b + 9).split(";")[0].trim().replace("\"", "");
		// Latin-1 maps each byte to one char, so the file comes back byte for byte.
		String body = "\r\n" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String p : body.split(Pattern.quote(boundary))) {
			int h = p.indexOf("\r\n\r\n");
			if (h > 0 && p.substring(0, h).contains("name=\"" + field + "\"")) {
				return p.substring(h + 4).getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}
}
