// Stand-in for the stats log server behind MiPlatformSDK.HTTP_LOGS, which can't be had here: an
// HTTP server on this machine that accepts the POSTed form field "log" and records each line.
package com.fenrador.hardtime.stats;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatsLogServer {
	public final List<String> lines = new CopyOnWriteArrayList<String>();
	private final HttpServer mServer;

	public StatsLogServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(port), 0);
		mServer.createContext("/GameStatsHttpLog/write.jsp", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			// Recorded only after the answer is sent, so whoever sees the line may stop the server
			// without the client retrying against it.
			for (String field : body.split("&")) {
				if (field.startsWith("log="))
					lines.add(URLDecoder.decode(field.substring(4), StandardCharsets.UTF_8));
			}
		});
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}
}
