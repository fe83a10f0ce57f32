/*
 * A stand-in for the app's server: it serves the name list that PopupList_Hallyustar fetches.
 * Run: java stubs/NameListServer.java PORT NAMES_FILE
 * POST /Item/Korcanamelist.asp answers {"data":[{"ca_name":"…"},…]}, one object for each line of
 * NAMES_FILE (UTF-8), read anew at each request.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class NameListServer {

	public static void main(String[] args) throws IOException {
		Path names = Path.of(args[1]);
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/Item/Korcanamelist.asp", exchange -> {
			if (!"POST".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(405, -1);
				exchange.close();
				return;
			}
			StringBuilder json = new StringBuilder("{\"data\":[");
			for (String name : Files.readAllLines(names, StandardCharsets.UTF_8)) {
				if (json.charAt(json.length() - 1) != '[') {
					json.append(',');
				}
				json.append("{\"ca_name\":\"")
						.append(name.replace("\\", "\\\\").replace("\"", "\\\""))
						.append("\"}");
			}
			byte[] reply = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		System.out.println("NameListServer on " + server.getAddress() + ", names from " + names);
	}
}
