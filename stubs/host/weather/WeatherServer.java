// Stand-in for the weather and geocode servers the app asks, which cannot be had here: the MSN
// weather feed (/data.aspx), World Weather Online (/feed/weather.ashx), Google weather (/ig/api)
// and the Google geocoder (/maps/geo); stubs/hosts points their host names at 127.0.0.1. It reads
// the place from the query (a name, or "lat,lng"), looks it up in places.csv beside this file and
// answers in that feed's XML; a place the feed does not know gets that feed's answer for no match.
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherServer implements HttpHandler {
	// Columns of places.csv.
	private static final int NAME = 0, LAT = 1, LNG = 2, SKYCODE = 3, SKYTEXT = 4, TEMP = 5, WWO = 6, GOOGLE = 7, FORECAST = 8;
	private final List<String[]> mPlaces = new ArrayList<String[]>();
	private final HttpServer mServer;

	/** Reads places.csv (by path from the project root, surefire's working directory) and serves on port. */
	public WeatherServer(int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/host/weather/places.csv"), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#")) mPlaces.add(line.split(",", -1));
		}
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String path = exchange.getRequestURI().getPath(), body = null;
		if (path.equals("/data.aspx")) {
			String[] p = find(q.get("weasearchstr"), SKYCODE);
			body = "<weatherdata>" + (p == null ? "" : "<weather weatherlocationname=\"" + p[NAME] + "\" degreetype=\"F\"><current temperature=\""
					+ p[TEMP] + "\" skycode=\"" + p[SKYCODE] + "\" skytext=\"" + p[SKYTEXT] + "\"/></weather>") + "</weatherdata>";
		} else if (path.equals("/feed/weather.ashx")) {
			String[] p = find(q.get("q"), WWO);
			String days = ""; // the forecast days asked for, after the current condition
			// Each day holds only a weatherCode, the same one from the forecast column every day,
			// without the date and temperatures World Weather Online gives for each day.
			for (int i = 0; p != null && i < Integer.parseInt(q.getOrDefault("num_of_days", "0")); i++)
				days += "<weather><weatherCode>" + p[FORECAST] + "</weatherCode></weather>";
			body = "<data>" + (p == null ? "<error><msg>Unable to find any matching weather location to the query submitted!</msg></error>"
					: "<request><type>City</type><query>" + p[NAME] + "</query></request><current_condition><temp_F>" + p[TEMP]
					+ "</temp_F><weatherCode>" + p[WWO] + "</weatherCode></current_condition>" + days) + "</data>";
		} else if (path.equals("/ig/api")) {
			String[] p = find(q.get("weather"), GOOGLE);
			body = "<xml_api_reply version=\"1\"><weather>" + (p == null ? "<problem_cause data=\"\"/>" : "<forecast_information><city data=\""
					+ p[NAME] + "\"/></forecast_information><current_conditions><condition data=\"" + p[GOOGLE] + "\"/><temp_f data=\""
					+ p[TEMP] + "\"/></current_conditions>") + "</weather></xml_api_reply>";
		} else if (path.equals("/maps/geo")) {
			String[] p = find(q.get("ll"), NAME);
			// Status 602 is the geocoder's code for an address it cannot find. A place further
			// than half a degree away on either axis gets that answer here.
			body = "<kml xmlns=\"http://earth.google.com/kml/2.0\"><Response><name>" + q.get("ll") + "</name><Status><code>"
					+ (p == null ? "602</code></Status>" : "200</code></Status><Placemark id=\"p1\"><address>" + p[NAME]
					+ "</address><AddressDetails><Country><AdministrativeArea><AdministrativeAreaName>" + p[NAME]
					+ "</AdministrativeAreaName></AdministrativeArea></Country></AddressDetails></Placemark>") + "</Response></kml>";
		}
		byte[] bytes = body == null ? new byte[0] : ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/**
	 * The place a query names that this feed knows (its column is filled): "lat,lng" finds the
	 * nearest place within half a degree, anything else a place of that name (commas read as
	 * spaces, case ignored). Null when there is none.
	 */
	private String[] find(String query, int column) {
		if (query == null) return null;
		String[] ll = query.split(",");
		String[] found = null;
		double best = 0.5;
		for (String[] p : mPlaces) {
			if (p.length <= FORECAST || p[column].length() == 0) continue;
			try {
				double d = Math.max(Math.abs(Double.parseDouble(ll[0]) - Double.parseDouble(p[LAT])),
						Math.abs(Double.parseDouble(ll[1]) - Double.parseDouble(p[LNG])));
				if (ll.length == 2 && d <= best) {
					best = d;
					found = p;
				}
			} catch (RuntimeException notCoordinates) {
				if (p[NAME].equalsIgnoreCase(query.replace(',', ' ').trim())) return p;
			}
		}
		return found;
	}
}
