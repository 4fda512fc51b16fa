/*
 * Stand-in for the app's client API server: the hosts in the four request URLs (login, register,
 * forgot, changepwd) can't be had here. It serves POST /client/bbp/register, /login, /forgot and
 * /changepwd on 127.0.0.1, reads the form fields that Utils.ADD_PAR sends and answers
 * {"code": "...", "data": {...}} as the activities read it. Accounts and sessions live in memory.
 * Passwords are "sent" by printing them on the console, the SMS gateway's stand-in.
 *
 * Run: java stubs/BbpClientServer.java <port>   (port 0 picks a free one; the first line says which)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class BbpClientServer {

	private static class Account {
		String uid;
		String password;
	}

	private final Map<String, Account> accounts = new HashMap<>(); // by phone (code and number)
	private final Map<String, String> sessions = new HashMap<>(); // access token to phone
	private final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/client/bbp/", new BbpClientServer()::handle);
		server.start();
		System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort());
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String reply;
		int status = 200;
		if (!"POST".equals(exchange.getRequestMethod())) {
			status = 405;
			reply = error("0", "POST only");
		} else {
			Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			switch (path) {
			case "/client/bbp/register": reply = register(form.getOrDefault("phone", "")); break;
			case "/client/bbp/login": reply = login(form.getOrDefault("phone", ""), form.getOrDefault("password", "")); break;
			case "/client/bbp/forgot": reply = forgot(form.getOrDefault("phone", "")); break;
			case "/client/bbp/changepwd":
				reply = changePassword(form.getOrDefault("access_token", ""), form.getOrDefault("uid", ""), form.getOrDefault("password", ""));
				break;
			default: status = 404; reply = error("0", "No such request: " + path);
			}
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String register(String phone) {
		if (phone.isBlank()) {
			return error("0", "Please enter your phone number");
		}
		if (accounts.containsKey(phone)) {
			return error("2", "The number " + phone + " is already registered");
		}
		Account account = new Account();
		account.uid = String.valueOf(880000000000L + accounts.size() + 1);
		account.password = sendNewPassword(phone);
		accounts.put(phone, account);
		return "{\"code\":\"1\",\"data\":{\"uid\":\"" + account.uid + "\"}}";
	}

	private String login(String phone, String password) {
		Account account = accounts.get(phone);
		if (account == null || !account.password.equals(password)) {
			return error("0", "Wrong phone number or password");
		}
		String token = newToken();
		sessions.put(token, phone);
		return "{\"code\":\"1\",\"data\":{\"access_token\":\"" + token + "\",\"uid\":\"" + account.uid + "\"}}";
	}

	private String forgot(String phone) {
		Account account = accounts.get(phone);
		if (account == null) {
			return error("0", "The number " + phone + " is not registered");
		}
		account.password = sendNewPassword(phone);
		return "{\"code\":\"1\",\"data\":{}}";
	}

	private String changePassword(String token, String uid, String password) {
		Account account = accounts.get(sessions.getOrDefault(token, ""));
		if (account == null || !account.uid.equals(uid)) {
			return error("20", "The session is not valid");
		}
		if (password.isBlank()) {
			return error("0", "Please enter a new password");
		}
		account.password = password;
		return "{\"code\":\"1\",\"data\":{}}";
	}

	/** The SMS gateway's stand-in: the new password is printed for the phone's owner. */
	private String sendNewPassword(String phone) {
		String password = String.format("%06d", random.nextInt(1_000_000));
		System.out.println("SMS to " + phone + ": your password is " + password);
		return password;
	}

	private String newToken() {
		StringBuilder token = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			token.append(Character.forDigit(random.nextInt(16), 16));
		}
		return token.toString();
	}

	private static String error(String code, String msg) {
		return "{\"code\":\"" + code + "\",\"data\":{\"msg\":\"" + msg.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}";
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
