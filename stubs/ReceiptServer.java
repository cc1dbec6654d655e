// Stand-in for the game's purchase-check server, which can't be had here: it prints the form it
// receives and always answers unpaid. Run: java stubs/ReceiptServer.java PORT
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class ReceiptServer {

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String field : form.split("&")) {
				String[] pair = field.split("=", 2);
				System.out.println(URLDecoder.decode(pair[0], StandardCharsets.UTF_8) + " = "
						+ (pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : ""));
			}
			byte[] answer = "UNPAID\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		System.out.println("ReceiptServer listening on http://127.0.0.1:" + args[0] + "/");
	}
}
