// Stand-in for the billing (balance) server at payments.example: it answers "0" (unpaid, balance 0) for every device. Run with a JVM proxy setting pointing the program's HTTP at it.
package billing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class BalanceServer {
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", BalanceServer::handle);
		server.start();
		System.out.println("Balance stand-in listening on 127.0.0.1:" + port);
	}

	/** GET .../script/payments/payment.php?getbalance_deviceid=<id> (also as a proxy's absolute URI): "0". */
	static void handle(HttpExchange exchange) throws IOException {
		String deviceId = null;
		String query = exchange.getRequestURI().getRawQuery();
		if (exchange.getRequestMethod().equals("GET") && exchange.getRequestURI().getPath().equals("/script/payments/payment.php") && query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith("getbalance_deviceid="))
					deviceId = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8);
			}
		}
		byte[] body;
		int status;
		if (deviceId == null) {
			status = 404;
			body = "not found".getBytes(StandardCharsets.UTF_8);
		} else {
			System.out.println("Balance asked for device \"" + deviceId + "\": 0 (unpaid)");
			status = 200;
			body = "0".getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
