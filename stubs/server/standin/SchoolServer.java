// Stand-in for the school's web services (the PHP "webservice" and the "jaxrs" service), which can't be
// had here. A plain HTTP server on 127.0.0.1: each answer is computed from the data file
// stubs/school-data.txt and the request's parameters; writes change the data in memory.
// The app reaches it through the JVM's http.proxyHost/http.proxyPort, whatever host its URLs name.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SchoolServer {

	/** One endpoint: computes the reply (a JSONObject or JSONArray) from the request's parameters. */
	public interface Route {
		Object answer(Map<String, String> q) throws Exception;
	}

	static final File DIR = new File("stubs");

	final Map<String, Route> routes = new HashMap<>();
	final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
	private HttpServer http;

	public static SchoolServer start() throws IOException {
		SchoolServer s = new SchoolServer();
		s.reset();
		AccountRoutes.register(s);
		ParentsRoutes.register(s);
		ParentsSchoolRoutes.register(s);
		BoardingRoutes.register(s);
		StudentRoutes.register(s);
		TeacherRoutes.register(s);
		AdminRoutes.register(s);
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Reloads the data file, dropping every write made since. */
	public synchronized void reset() throws IOException {
		tables.clear();
		List<Map<String, String>> rows = null;
		String[] columns = null;
		for (String line : Files.readAllLines(new File(DIR, "school-data.txt").toPath())) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("== ")) {
				rows = table(line.substring(3).trim());
				columns = null;
			} else if (columns == null) {
				columns = line.split("\\|", -1);
			} else {
				String[] values = line.split("\\|", -1);
				Map<String, String> row = new LinkedHashMap<>();
				for (int i = 0; i < columns.length; i++) {
					row.put(columns[i], i < values.length ? values[i] : "");
				}
				rows.add(row);
			}
		}
	}

	/** Registers an endpoint: "webservice/NAME" (PHP family) or "jaxrs/PATH". */
	public void route(String name, Route r) {
		routes.put(name, r);
	}

	public synchronized List<Map<String, String>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** The rows of a table whose columns hold the given values: where("student", "standard_code", "2"). */
	public synchronized List<Map<String, String>> where(String table, String... columnValues) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> row : table(table)) {
			boolean match = true;
			for (int i = 0; i < columnValues.length; i += 2) {
				match &= columnValues[i + 1] != null && columnValues[i + 1].equals(row.get(columnValues[i]));
			}
			if (match) {
				found.add(row);
			}
		}
		return found;
	}

	/** The first row that where() finds, or null. */
	public Map<String, String> first(String table, String... columnValues) {
		List<Map<String, String>> found = where(table, columnValues);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Adds a row whose column idColumn gets the next number of the table; returns that number. */
	public synchronized String insert(String table, String idColumn, String... columnValues) {
		Map<String, String> row = new LinkedHashMap<>();
		row.put(idColumn, String.valueOf(table(table).size() + 1));
		for (int i = 0; i < columnValues.length; i += 2) {
			row.put(columnValues[i], columnValues[i + 1]);
		}
		table(table).add(row);
		return row.get(idColumn);
	}

	/** The rows as JSON objects with the fields named (all columns when none are named). */
	public static JSONArray rows(List<Map<String, String>> rows, String... fields) throws Exception {
		JSONArray out = new JSONArray();
		for (Map<String, String> row : rows) {
			out.put(object(row, fields));
		}
		return out;
	}

	/** Rows for the screens that read "validation": each row "true", or one "false" row when there are none. */
	public static JSONArray vrows(List<Map<String, String>> rows, String... fields) throws Exception {
		if (rows.isEmpty()) {
			return new JSONArray().put(new JSONObject().put("validation", "false"));
		}
		JSONArray out = rows(rows, fields);
		for (int i = 0; i < out.length(); i++) {
			out.getJSONObject(i).put("validation", "true");
		}
		return out;
	}

	public static JSONObject object(Map<String, String> row, String... fields) throws Exception {
		JSONObject o = new JSONObject();
		for (String f : fields.length == 0 ? row.keySet().toArray(new String[0]) : fields) {
			o.put(f, row.get(f) == null ? "" : row.get(f));
		}
		return o;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int code = 200;
		byte[] body;
		String type = "application/json";
		try {
			int images = path.indexOf("/images/");
			if (images >= 0) {
				File f = new File(new File(DIR, "images"), new File(path.substring(images + 8)).getName());
				body = Files.readAllBytes(f.toPath());
				type = "image/png";
			} else {
				String name = path.replaceAll("^.*/(webservice|jaxrs)/", "$1/").replaceAll("/$", "");
				Route r = routes.get(name);
				if (r == null) {
					code = 404;
					body = ("no such service: " + path).getBytes(StandardCharsets.UTF_8);
				} else {
					body = String.valueOf(r.answer(query(ex.getRequestURI().getRawQuery())))
							.getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			code = e instanceof java.nio.file.NoSuchFileException ? 404 : 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}
}
