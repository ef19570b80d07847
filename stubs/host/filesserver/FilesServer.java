/*
 * Stand-in for the app's file servers (both hosts that the code names). It answers by path,
 * whatever the host, so the JVM's http.proxyHost/http.proxyPort pointed at it on 127.0.0.1 carry
 * the app's URLs here:
 *   .../get_file_list.php?tab=T        the image files of data folder T as a JSON array of
 *                                      {name, size (kb), download (count)}, by name
 *   .../T/small/NAME, .../T/large/NAME the file NAME of folder T, with its Content-Length; only
 *                                      NAME's last segment is looked up, so nothing outside T is
 *                                      served
 *   .../put_new_download.php?name=N    raises N's count, answers {"name":N,"download":count}
 * Counts are kept in memory by name, starting at 0.
 */
package filesserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilesServer {
	private static final Pattern FILE = Pattern.compile(".*/([^/]+)/(?:small|large)/(.+)");
	private final File dataDir;
	private final Map<String, Integer> downloads = new ConcurrentHashMap<>();
	private HttpServer server;

	public FilesServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/** Starts on a free loopback port and points the JVM's HTTP proxy at it. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		Matcher file = FILE.matcher(path);
		if (path.endsWith("/get_file_list.php")) {
			StringBuilder json = new StringBuilder("[");
			File[] images = new File(dataDir, new File(query.getOrDefault("tab", "")).getName())
					.listFiles(File::isFile);
			if (images != null) {
				Arrays.sort(images);
				for (File image : images) {
					json.append(json.length() > 1 ? "," : "").append("{\"name\":").append(quote(image.getName()))
							.append(",\"size\":").append((image.length() + 1023) / 1024)
							.append(",\"download\":").append(downloads.getOrDefault(image.getName(), 0)).append('}');
				}
			}
			send(exchange, 200, json.append(']').toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("/put_new_download.php") && query.containsKey("name")) {
			String name = query.get("name");
			int count = downloads.merge(name, 1, Integer::sum);
			send(exchange, 200, ("{\"name\":" + quote(name) + ",\"download\":" + count + "}")
					.getBytes(StandardCharsets.UTF_8));
		} else if (file.matches()) {
			File image = new File(new File(dataDir, file.group(1)), new File(file.group(2)).getName());
			if (image.isFile()) {
				send(exchange, 200, Files.readAllBytes(image.toPath()));
			} else {
				send(exchange, 404, new byte[0]);
			}
		} else {
			send(exchange, 404, new byte[0]);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> params = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
