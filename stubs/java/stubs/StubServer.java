/*
 * Stand-in for every server the app and its SDKs talk to (the core and analytics API, the
 * Alerts API, the Alerts file server, the PRAISE config server and the section feeds): one
 * small HTTP server on 127.0.0.1 that serves the files under stubs/data. It is not part of the
 * product.
 *
 * GET serves the data file at the request path. A JSON file holding an "items" array is paged:
 * the answer holds the page of PAGE_SIZE items that starts at the "index" query parameter and
 * "hasMoreResults". POST records each body (printed, and kept in order for whoever started the
 * server) and answers 200.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {

	public static final int PORT = 18080;
	public static final int PAGE_SIZE = 5;
	public static final String BASE_URL = "http://127.0.0.1:" + PORT;

	/** One recorded POST: the path it went to and its body. */
	public static final class Post {
		public final String path;
		public final String body;

		Post(String path, String body) {
			this.path = path;
			this.body = body;
		}
	}

	private final HttpServer mServer;
	private final File mDataDir;
	private final List<Post> mPosts = Collections.synchronizedList(new ArrayList<Post>());
	private final List<String> mGets = Collections.synchronizedList(new ArrayList<String>());

	private StubServer(File dataDir) throws IOException {
		mDataDir = dataDir;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/** Starts the server on 127.0.0.1:PORT over stubs/data. */
	public static StubServer start() throws IOException {
		return start(new File("stubs/data"));
	}

	public static StubServer start(File dataDir) throws IOException {
		return new StubServer(dataDir);
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The POSTs received so far, in order. */
	public List<Post> posts() {
		synchronized (mPosts) {
			return new ArrayList<Post>(mPosts);
		}
	}

	/** The bodies POSTed to the given path, in order. */
	public List<String> postsTo(String path) {
		List<String> bodies = new ArrayList<String>();
		for (Post post : posts()) {
			if (post.path.equals(path)) {
				bodies.add(post.body);
			}
		}
		return bodies;
	}

	/** The GET requests received so far (path and query), in order. */
	public List<String> gets() {
		synchronized (mGets) {
			return new ArrayList<String>(mGets);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		if ("POST".equals(exchange.getRequestMethod())) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			mPosts.add(new Post(path, body));
			System.out.println("[stub server] POST " + path + " " + body);
			answer(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8), "application/json");
			return;
		}
		mGets.add(query == null ? path : path + "?" + query);
		File file = new File(mDataDir, path);
		if (path.contains("..") || !file.isFile()) {
			answer(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		if (path.endsWith(".json")) {
			answer(exchange, 200, page(data, query), "application/json");
		} else {
			answer(exchange, 200, data, path.endsWith(".html") ? "text/html" : "application/octet-stream");
		}
	}

	/**
	 * A file holding an "items" array answers with the page starting at the index parameter; any
	 * other file is served as it is.
	 */
	private static byte[] page(byte[] data, String query) {
		try {
			JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
			JSONArray items = json.optJSONArray("items");
			if (items == null) {
				return data;
			}
			int index = Math.max(0, intParameter(query, "index"));
			JSONArray page = new JSONArray();
			for (int i = index; i < items.length() && i < index + PAGE_SIZE; i++) {
				page.put(items.get(i));
			}
			json.put("items", page);
			json.put("hasMoreResults", index + PAGE_SIZE < items.length());
			return json.toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			return data;
		}
	}

	private static int intParameter(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] parts = pair.split("=", 2);
				if (parts.length == 2 && parts[0].equals(name)) {
					try {
						return Integer.parseInt(parts[1]);
					} catch (NumberFormatException e) {
						return 0;
					}
				}
			}
		}
		return 0;
	}

	private static void answer(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Runs the server alone until the process is stopped. */
	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? new File(args[0]) : new File("stubs/data"));
		System.out.println("[stub server] listening on " + BASE_URL);
	}
}
