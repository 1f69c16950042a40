package com.smart.p2p.superfile.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the account service that LoginRegisterDialog signs in at (the real one is not part
 * of this project). Listens on 127.0.0.1 only, keeps accounts in memory for its lifetime:
 * POST /account/register and /account/login with the form body account=..&password=.. (the app
 * sends the MD5 hex of the password). 200 with {"uid","usrName","token","privacyQuota":0,
 * "privacyTrialQuota":0}; 400 for an empty field, 409 for a taken account, 403 for an unknown
 * account or a wrong password. It grants no paid and no trial privacy quota.
 * Run: java -cp target/classes com.smart.p2p.superfile.stub.SignInServer [port, default 8765]
 */
public class SignInServer {
	private final HttpServer server;
	private final Map<String, String[]> accounts = new ConcurrentHashMap<String, String[]>();

	public SignInServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/account/register", exchange -> handle(exchange, true));
		server.createContext("/account/login", exchange -> handle(exchange, false));
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange, boolean register) throws IOException {
		Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
		String account = form.get("account");
		String password = form.get("password");
		int status;
		String body = "";
		if (account == null || account.isEmpty() || password == null || password.isEmpty()) {
			status = 400;
		} else if (register && accounts.putIfAbsent(account, new String[]{password, UUID.randomUUID().toString()}) != null) {
			status = 409;
		} else if (!accounts.containsKey(account) || !accounts.get(account)[0].equals(password)) {
			status = 403;
		} else {
			status = 200;
			body = "{\"uid\":\"" + accounts.get(account)[1] + "\",\"usrName\":\"" + escape(account)
					+ "\",\"token\":\"" + UUID.randomUUID() + "\",\"privacyQuota\":0,\"privacyTrialQuota\":0}";
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toString("UTF-8");
	}

	private static Map<String, String> parseForm(String text) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	public static void main(String[] args) throws IOException {
		SignInServer server = new SignInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		server.start();
		System.out.println("Stand-in sign-in server on http://127.0.0.1:" + server.getPort() + "/account");
	}
}
