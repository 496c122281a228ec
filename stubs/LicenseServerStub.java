/*
 * Stand-in for the app's licence registration server, for runs on this machine only: it listens
 * on 127.0.0.1 at the given port and answers every registration request with HTTP 403 (refused),
 * so a past-trial start shows the trial-over dialog. It grants no licence.
 *
 * Run (JDK 17 single-file launch): java stubs/LicenseServerStub.java 9092
 * and start the app with -Dlicense.url=http://127.0.0.1:9092/reg
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

public class LicenseServerStub {
	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			System.out.println("refused: " + exchange.getRequestURI());
			exchange.sendResponseHeaders(403, -1);
			exchange.close();
		});
		server.start();
		System.out.println("licence server stand-in on http://127.0.0.1:" + args[0] + "/ answers 403");
	}
}
