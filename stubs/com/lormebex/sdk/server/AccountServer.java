/*
 * Stand-in for the account server (a sign-in service that can't be had here): an HTTP server on this machine with
 * in-memory accounts. It answers 100000 with the user, 100010 for a wrong password, 100012 for an unknown account
 * and 100011 for an e-mail that is registered already.
 */
package com.lormebex.sdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public class AccountServer implements HttpHandler {

	/* "kind:key" (an e-mail, a device id or a Facebook token) -> user id, user name, password */
	private Map<String, String[]> accounts = new HashMap<String, String[]>();
	private HttpServer server;

	public AccountServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
		for (String pair : body.split("&")) {
			String[] nameValue = pair.split("=", 2);
			params.put(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8"));
		}
		String path = exchange.getRequestURI().getPath();
		String kind = path.substring(1, path.lastIndexOf('/'));
		String key = params.get(kind.equals("gump") ? "email" : kind.equals("quick") ? "deviceId" : "token");
		boolean register = path.endsWith("/reg.do") || kind.equals("facebook");
		Map<String, Object> answer = new HashMap<String, Object>();
		int code = 100000;
		synchronized (accounts) {
			String[] account = accounts.get(kind + ":" + key);
			if (key == null || key.isEmpty()) {
				code = 100012;
			} else if (account == null && register) {
				String userId = String.valueOf(accounts.size() + 1);
				account = new String[] {userId, kind.equals("gump") ? key : kind + userId,
						kind.equals("quick") ? UUID.randomUUID().toString().substring(0, 8) : params.get("passwd")};
				accounts.put(kind + ":" + key, account);
			} else if (path.equals("/gump/reg.do")) {
				code = 100011;
			} else if (account == null) {
				code = 100012;
			} else if (!register && !account[2].equals(params.get("passwd"))) {
				code = 100010;
			}
			if (code == 100000) {
				answer.put("userId", account[0]);
				answer.put("username", account[1]);
				answer.put("sessionKey", UUID.randomUUID().toString());
				if (path.equals("/quick/reg.do")) {
					answer.put("password", account[2]);
				}
			}
		}
		answer.put("code", code);
		byte[] response = new JSONObject(answer).toString().getBytes("UTF-8");
		exchange.sendResponseHeaders(200, response.length);
		exchange.getResponseBody().write(response);
		exchange.close();
	}

}
