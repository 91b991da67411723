/*
 * Stand-in for Google's ClientLogin and Google Finance (portfolio CSV, historical page and CSV),
 * services that no longer exist. It serves HTTPS on 127.0.0.1:443 as www.google.com, with the
 * certificate in google.p12, from the data files beside it: accounts.tsv (logins and holdings),
 * companies.tsv (name, cid, shares outstanding) and quotes.tsv (daily quotes, DaysAgo 0 = today).
 * Run from the project's root: java stubs/GoogleStandIn.java (binding 443 needs root).
 * Every request is logged on standard output as "METHOD URI".
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GoogleStandIn {

	static final char[] PASSWORD = "standin".toCharArray();
	static final DateTimeFormatter ASKED = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US);
	static final DateTimeFormatter WRITTEN = DateTimeFormatter.ofPattern("d-MMM-yy", Locale.US);

	static List<String[]> accounts, companies, quotes;
	/** SID issued at login, and session cookie issued for a SID: each to its account's email. */
	static final Map<String, String> sids = new ConcurrentHashMap<>(), sessions = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		Path dir = Paths.get(args.length > 0 ? args[0] : "stubs");
		accounts = read(dir.resolve("accounts.tsv"));
		companies = read(dir.resolve("companies.tsv"));
		quotes = read(dir.resolve("quotes.tsv"));

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(dir.resolve("google.p12").toFile())) {
			keyStore.load(in, PASSWORD);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/accounts/ClientLogin", GoogleStandIn::login);
		server.createContext("/finance/portfolio", GoogleStandIn::portfolio);
		server.createContext("/finance/historical", GoogleStandIn::historical);
		server.start();
		System.out.println("Google stand-in: https://www.google.com on 127.0.0.1:443");
	}

	/** Rows of a tab-separated file, without its header line. */
	static List<String[]> read(Path file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
			if (!line.isEmpty())
				rows.add(line.split("\t"));
		return rows.subList(1, rows.size());
	}

	/** Form or query parameters; a query that holds a second '?' is split there too. */
	static Map<String, String> params(String s) {
		Map<String, String> map = new HashMap<>();
		if (s != null)
			for (String pair : s.split("[&?]")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return map;
	}

	static Map<String, String> cookies(HttpExchange ex) {
		Map<String, String> map = new HashMap<>();
		String header = ex.getRequestHeaders().getFirst("Cookie");
		if (header != null)
			for (String pair : header.split(";")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		return map;
	}

	/** The account of the session cookie the request carries, or null. */
	static String account(HttpExchange ex) {
		String session = cookies(ex).get("S");
		return session == null ? null : sessions.get(session);
	}

	static void send(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	static void log(HttpExchange ex) {
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
	}

	/** ClientLogin: a known email with its password gets fresh SID, LSID and Auth tokens. */
	static void login(HttpExchange ex) throws IOException {
		log(ex);
		Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		for (String[] account : accounts)
			if (account[0].equals(form.get("Email")) && account[1].equals(form.get("Passwd"))) {
				String sid = UUID.randomUUID().toString();
				sids.put(sid, account[0]);
				send(ex, 200, "SID=" + sid + "\nLSID=" + UUID.randomUUID() + "\nAuth=" + UUID.randomUUID() + "\n");
				return;
			}
		send(ex, 403, "Error=BadAuthentication\n");
	}

	/** Portfolio: the POST with a SID gets a session cookie; the GET with output=csv the holdings. */
	static void portfolio(HttpExchange ex) throws IOException {
		log(ex);
		if (ex.getRequestMethod().equals("POST")) {
			String email = sids.get(String.valueOf(cookies(ex).get("SID")));
			if (email == null) {
				send(ex, 403, "");
				return;
			}
			String session = UUID.randomUUID().toString();
			sessions.put(session, email);
			ex.getResponseHeaders().add("Set-Cookie", "S=" + session);
			send(ex, 200, "");
			return;
		}
		String email = account(ex);
		if (email == null || !"csv".equals(params(ex.getRequestURI().getRawQuery()).get("output"))) {
			send(ex, 403, "");
			return;
		}
		StringBuilder csv = new StringBuilder("Name,Symbol,Last price,Change,Mkt cap,Shares\n");
		for (String[] holding : accounts)
			if (holding[0].equals(email)) {
				String[] company = company(holding[2]);
				double last = close(holding[2], 0), change = last - close(holding[2], 1);
				csv.append(field(company[2])).append(',').append(holding[2])
						.append(',').append(String.format(Locale.US, "%.2f,%+.2f,", last, change))
						.append(cap(last * Double.parseDouble(company[3]))).append(',').append(holding[3]).append('\n');
			}
		send(ex, 200, csv.toString());
	}

	/** Historical: the page with the symbol's cid, or the CSV of the cid's days in the range. */
	static void historical(HttpExchange ex) throws IOException {
		log(ex);
		Map<String, String> query = params(ex.getRequestURI().getRawQuery());
		if (account(ex) == null) {
			send(ex, 403, "");
			return;
		}
		if (query.containsKey("q")) {
			String[] company = company(query.get("q"));
			if (company == null)
				send(ex, 404, "<html><body>Unknown symbol</body></html>\n");
			else
				send(ex, 200, "<html><body><form action=/finance/historical>\n<input type=hidden name=cid value=\""
						+ company[1] + "\">\n</form></body></html>\n");
			return;
		}
		String symbol = null;
		for (String[] company : companies)
			if (company[1].equals(query.get("cid")))
				symbol = company[0];
		if (symbol == null) {
			send(ex, 404, "");
			return;
		}
		LocalDate start = LocalDate.parse(query.get("startdate"), ASKED);
		LocalDate end = LocalDate.parse(query.get("enddate"), ASKED);
		StringBuilder csv = new StringBuilder("Date,Open,High,Low,Close,Volume\n");
		for (String[] quote : quotes) {
			// Quote days count back from the server's today, so the dates move with the calendar,
			// unlike real quotes, which keep fixed dates.
			LocalDate day = LocalDate.now().minusDays(Integer.parseInt(quote[1]));
			if (quote[0].equals(symbol) && !day.isBefore(start) && !day.isAfter(end))
				csv.append(day.format(WRITTEN)).append(',')
						.append(String.join(",", Arrays.copyOfRange(quote, 2, quote.length))).append('\n');
		}
		send(ex, 200, csv.toString());
	}

	static String[] company(String symbol) {
		for (String[] company : companies)
			if (company[0].equals(symbol))
				return company;
		return null;
	}

	/** Close of a symbol's day, days ago. */
	static double close(String symbol, int daysAgo) {
		for (String[] quote : quotes)
			if (quote[0].equals(symbol) && Integer.parseInt(quote[1]) == daysAgo)
				return Double.parseDouble(quote[5]);
		return 0;
	}

	static String cap(double value) {
		return value >= 1e12 ? String.format(Locale.US, "%.2fT", value / 1e12)
				: String.format(Locale.US, "%.2fB", value / 1e9);
	}

	/** A CSV field, quoted when it holds a comma. */
	static String field(String value) {
		return value.indexOf(',') < 0 ? value : "\"" + value + "\"";
	}
}
