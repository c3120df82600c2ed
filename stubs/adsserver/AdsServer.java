// Stand-in for the ads settings server that BxAds asks at start: it answers
// web_services/RequestInfo.aspx?package=...&getcountry=Y|N with "257" and the settings of that package,
// read from <package>.txt in its folder (one setting a line, its words joined with '#'; the IPCOUNTRY
// line only when the country is asked for). A package without a file gets "404".
package adsserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class AdsServer {
	public static HttpServer start(File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/web_services/RequestInfo.aspx", exchange -> {
			Map<String, String> query = new HashMap<>();
			for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
				String[] nameValue = pair.split("=", 2);
				query.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
			}
			File settings = new File(folder, query.get("package") + ".txt");
			StringBuilder reply = new StringBuilder(settings.isFile() ? "257" : "404");
			if (settings.isFile()) {
				for (String line : Files.readAllLines(settings.toPath(), StandardCharsets.UTF_8)) {
					if (line.trim().isEmpty() || (line.startsWith("IPCOUNTRY") && !"Y".equals(query.get("getcountry"))))
						continue;
					reply.append('#').append(String.join("#", line.trim().split("\\s+")));
				}
			}
			byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
