// Stand-in for the outside servers the app talks to, in one program (JDK HttpServer + Gson): the
// app's own health server (JSON actions, uploads, files), plus the Jawbone UP API and the weather
// API registered by HealthApi. Run alone: java stubserver.StubServer [port] (default 18080).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Binds a JDK HttpServer to the loopback address, running requests on daemon threads, and sends
 * every path no registered context claims to root. There, a POST to a registered action path is
 * parsed as JSON into a Request and handed to the Action stored under "path method". A GET under
 * /files/ serves bytes kept in the Store, and anything else gets 404. Building the Request and
 * running the action both hold the Store lock, so actions run one at a time. Action replies always
 * go out as HTTP 200, with the outcome in status.code and status.msg.
 */
public final class StubServer {
	public final Store store;
	private final HttpServer http;
	private final ExecutorService pool;
	/** "path method" → action. */
	private final Map<String, Action> actions = new HashMap<>();
	private final Set<String> actionPaths = new HashSet<>();
	/** "path method" of every action request received, in order. Test hook. */
	public final List<String> calls = new CopyOnWriteArrayList<>();

	private StubServer(int port) throws IOException {
		store = new Store();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::root);
		AccountApi.register(this);
		LifeBookApi.register(this);
		ContentApi.register(this);
		HealthApi.register(this);
	}

	/** Starts the server on 127.0.0.1 (port 0 = a free port); returns once it listens. */
	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer(port);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server: cannot listen on port " + port, e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port();
	}

	/** The URL of a stored file (Store.putFile). */
	public String fileUrl(String name) {
		return base() + "/files/" + name;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** A health-server JSON action: POST to path (e.g. "/health!request.action") with this "method". */
	public void action(String path, String method, Action a) {
		synchronized (actions) {
			actions.put(path + " " + method, a);
			actionPaths.add(path);
		}
	}

	/** A raw HTTP path (Jawbone, weather, uploads); the longest registered prefix wins. */
	public void context(String path, HttpHandler h) {
		http.createContext(path, h);
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println(s.base());
		Thread.currentThread().join();
	}

	/** Sends a body with its Content-Length. */
	public static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	public static void sendJson(HttpExchange ex, int code, JsonElement json) throws IOException {
		send(ex, code, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void root(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			boolean isAction;
			synchronized (actions) {
				isAction = actionPaths.contains(path);
			}
			if (isAction && "POST".equals(ex.getRequestMethod()))
				handleAction(ex, path);
			else if (path.startsWith("/files/") && "GET".equals(ex.getRequestMethod()))
				serveFile(ex, path.substring("/files/".length()));
			else
				send(ex, 404, "text/plain; charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", "Internal Server Error".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void serveFile(HttpExchange ex, String name) throws IOException {
		Object[] f = store.file(name);
		System.out.println("[stubserver] GET /files/" + name + (f == null ? " -> 404" : ""));
		if (f == null)
			send(ex, 404, "text/plain; charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, (String) f[1], (byte[]) f[0]);
	}

	private void handleAction(HttpExchange ex, String path) throws IOException {
		String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JsonObject reply = new JsonObject();
		int code = 200;
		String msg = "成功";
		JsonElement result = null;
		String method = null;
		try {
			JsonElement body;
			try {
				body = JsonParser.parseString(text);
			} catch (RuntimeException e) {
				body = null;
			}
			if (body == null || !body.isJsonObject())
				throw new Fail(400, "请求格式错误");
			Request r;
			Action a;
			synchronized (store) {
				r = new Request(path, body.getAsJsonObject(), store);
			}
			method = r.method;
			calls.add(path + " " + method);
			synchronized (actions) {
				a = actions.get(path + " " + r.method);
			}
			if (a == null)
				throw new Fail(404, "不支持的请求方法：" + r.method);
			synchronized (store) {
				result = a.run(r);
			}
		} catch (Fail f) {
			code = f.code;
			msg = f.getMessage();
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = 500;
			msg = "服务器内部错误";
		}
		JsonObject status = new JsonObject();
		status.addProperty("code", code);
		status.addProperty("msg", msg);
		status.addProperty("sysdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		reply.add("status", status);
		if (result != null && !result.isJsonNull())
			reply.add("result", result);
		System.out.println("[stubserver] POST " + path + " " + method + " -> " + code + " " + msg);
		sendJson(ex, 200, reply);
	}
}
