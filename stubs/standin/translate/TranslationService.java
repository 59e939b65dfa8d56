/*
 * Each handler reports English as the source language whatever the text says, while the real
 * services report the language they detect.
 */
package standin.translate;

// Stand-in for the web translation services that the add-on's translators
// (com.yt.plugin.translate: Bing, Youdao, Yandex, Google) call. The real services can't be
// reached here; this one runs on localhost, answers each translator's request form in its
// service's reply format and translates word by word from a word list it reads
// ("word = translation" per line, "#" starts a comment). Words it doesn't know stay as they are.
//
// Start: mvn -q compile exec:java -Dexec.mainClass=standin.translate.TranslationService
//        [-Dexec.args="PORT WORDLIST"]   (defaults 8790 and stubs/standin/translate/words.txt)
// It prints its address (http://localhost:PORT): the translation service address settings take
// it as it is, and each translator adds its engine's path.

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslationService {

	public static final int DEFAULT_PORT = 8790;

	private static final Pattern TOKEN = Pattern.compile("[A-Za-z]+|[^A-Za-z]+");

	private final Map<String, String> words = new HashMap<>();
	private final AtomicInteger requests = new AtomicInteger();
	private final HttpServer server;

	private TranslationService(int port, File wordList) throws IOException {
		for (String line : Files.readAllLines(wordList.toPath(), StandardCharsets.UTF_8)) {
			int hash = line.indexOf('#');
			if (hash >= 0) {
				line = line.substring(0, hash);
			}
			int eq = line.indexOf('=');
			if (eq > 0) {
				words.put(line.substring(0, eq).trim().toLowerCase(), line.substring(eq + 1).trim());
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/ttranslatev3", new Handler() {
			@Override
			String answer(Map<String, String> p) {
				JsonObject translation = new JsonObject();
				translation.addProperty("text", translate(need(p, "text"), need(p, "to")));
				translation.addProperty("to", p.get("to"));
				JsonArray translations = new JsonArray();
				translations.add(translation);
				JsonObject detected = new JsonObject();
				detected.addProperty("language", "en");
				// The score is always 1.0, because nothing here detects a language.
				detected.addProperty("score", 1.0);
				JsonObject result = new JsonObject();
				result.add("detectedLanguage", detected);
				result.add("translations", translations);
				JsonArray reply = new JsonArray();
				reply.add(result);
				return reply.toString();
			}
		});
		server.createContext("/translate", new Handler() {
			@Override
			String answer(Map<String, String> p) {
				String to = need(p, "to");
				// The from parameter must be present but its value is never used: the reply type
				// always starts with EN2, while Youdao's type names the source language of the
				// request.
				need(p, "from");
				JsonArray paragraphs = new JsonArray();
				for (String paragraph : need(p, "i").split("\n")) {
					JsonObject part = new JsonObject();
					part.addProperty("src", paragraph);
					part.addProperty("tgt", translate(paragraph, to));
					JsonArray parts = new JsonArray();
					parts.add(part);
					paragraphs.add(parts);
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("type", "EN2" + to.toUpperCase());
				reply.addProperty("errorCode", 0);
				reply.add("translateResult", paragraphs);
				return reply.toString();
			}
		});
		server.createContext("/api/v1/tr.json/translate", new Handler() {
			@Override
			String answer(Map<String, String> p) {
				String lang = need(p, "lang");
				JsonArray text = new JsonArray();
				text.add(translate(need(p, "text"), lang.substring(lang.indexOf('-') + 1)));
				JsonObject reply = new JsonObject();
				reply.addProperty("code", 200);
				reply.addProperty("lang", lang.contains("-") ? lang : "en-" + lang);
				reply.add("text", text);
				return reply.toString();
			}
		});
		server.createContext("/translate_a/single", new Handler() {
			@Override
			String answer(Map<String, String> p) {
				String q = need(p, "q");
				JsonArray part = new JsonArray();
				part.add(translate(q, need(p, "tl")));
				part.add(q);
				part.add(JsonNull.INSTANCE);
				part.add(JsonNull.INSTANCE);
				part.add(1);
				JsonArray parts = new JsonArray();
				parts.add(part);
				JsonArray reply = new JsonArray();
				reply.add(parts);
				reply.add(JsonNull.INSTANCE);
				reply.add("en");
				return reply.toString();
			}
		});
		server.start();
	}

	/**
	 * Starts the service on localhost; port 0 takes a free one.
	 */
	public static TranslationService start(int port, File wordList) throws IOException {
		return new TranslationService(port, wordList);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * How many translation requests have been answered or refused.
	 */
	public int getRequestCount() {
		return requests.get();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Word by word from the list; into Chinese the spaces between translated words go.
	 */
	String translate(String text, String to) {
		List<String> tokens = new ArrayList<>();
		List<Boolean> known = new ArrayList<>();
		Matcher m = TOKEN.matcher(text);
		while (m.find()) {
			String token = m.group();
			String word = words.get(token.toLowerCase());
			tokens.add(word != null ? word : token);
			known.add(word != null);
		}
		boolean tight = to.toLowerCase().startsWith("zh");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tokens.size(); i++) {
			boolean space = tokens.get(i).trim().isEmpty();
			if (tight && space && i > 0 && i < tokens.size() - 1 && known.get(i - 1) && known.get(i + 1)) {
				continue;
			}
			sb.append(tokens.get(i));
		}
		return sb.toString();
	}

	private static String need(Map<String, String> params, String name) {
		String value = params.get(name);
		if (value == null) {
			throw new IllegalArgumentException("missing parameter " + name);
		}
		return value;
	}

	private abstract class Handler implements HttpHandler {

		abstract String answer(Map<String, String> params);

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			requests.incrementAndGet();
			Map<String, String> params = new HashMap<>();
			parse(exchange.getRequestURI().getRawQuery(), params);
			parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
			int code = 200;
			String reply;
			try {
				reply = answer(params);
			} catch (IllegalArgumentException e) {
				code = 400;
				reply = e.getMessage();
			}
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(code, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}

		private void parse(String form, Map<String, String> params) {
			if (form == null || form.isEmpty()) {
				return;
			}
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File wordList = new File(args.length > 1 ? args[1] : "stubs/standin/translate/words.txt");
		TranslationService service = start(port, wordList);
		System.out.println("Translation stand-in on http://localhost:" + service.getPort() + " (words from " + wordList + ")");
	}
}
