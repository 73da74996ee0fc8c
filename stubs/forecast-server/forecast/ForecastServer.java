/*
 * Stand-in forecast server for OpenWeatherClient, since the real weather service can't be reached
 * here. It answers the two GET requests that the app makes (the base address for the hourly
 * forecast, the base address + "/daily" for the daily one) with JSON built from a forecast table:
 * a CSV file whose rows are hours from now, temperature, humidity, wind speed, wind direction,
 * condition and icon code (lines starting with # are skipped). JDK classes alone, so it also runs
 * by itself on a loopback port:
 *
 *     java stubs/forecast-server/forecast/ForecastServer.java <table> <city> <port>
 */
package forecast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ForecastServer {

    /** One row of the forecast table. */
    private static class Hour {
        long hoursFromNow;
        double temperature, humidity, windSpeed, windDegrees;
        String condition, icon;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: java ForecastServer.java <table> <city> <port>");
            System.exit(2);
        }
        HttpServer server = start(Paths.get(args[0]), args[1], Integer.parseInt(args[2]));
        System.out.println("Forecast on http://127.0.0.1:" + server.getAddress().getPort() + "/forecast"
                + " (start the app with -Dopenweathermap.url=<that address>)");
    }

    /** Starts serving the table on the loopback address; port 0 takes a free one. */
    public static HttpServer start(Path table, String city, int port) throws IOException {
        List<Hour> hours = new ArrayList<>();
        for (String line : Files.readAllLines(table, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split(",");
            if (fields.length != 7) {
                throw new IOException("forecast table row needs 7 fields: " + line);
            }
            Hour hour = new Hour();
            hour.hoursFromNow = Long.parseLong(fields[0].trim());
            hour.temperature = Double.parseDouble(fields[1].trim());
            hour.humidity = Double.parseDouble(fields[2].trim());
            hour.windSpeed = Double.parseDouble(fields[3].trim());
            hour.windDegrees = Double.parseDouble(fields[4].trim());
            hour.condition = fields[5].trim();
            hour.icon = fields[6].trim();
            hours.add(hour);
        }

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                // Only the cnt parameter is read; the city name and any API key in the query are
                // ignored, so every request gets the table's city, whereas the real weather
                // service looks the city up and rejects requests without a valid key.
                Map<String, String> query = query(exchange);
                long now = Instant.now().getEpochSecond();
                // Any path not ending in /daily is answered with the hourly forecast, unlike the
                // real service, which answers unknown paths with an error.
                String body = exchange.getRequestURI().getPath().endsWith("/daily")
                        ? daily(hours, city, now) : hourly(hours, city, now, query.get("cnt"));
                reply(exchange, 200, body);
            } catch (RuntimeException e) {
                reply(exchange, 400, "{\"cod\":\"400\",\"message\":" + quote(String.valueOf(e.getMessage())) + "}");
            }
        });
        server.start();
        return server;
    }

    private static String hourly(List<Hour> hours, String city, long now, String cnt) {
        int count = cnt == null ? hours.size() : Math.min(hours.size(), Integer.parseInt(cnt));
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < count; i++) {
            Hour hour = hours.get(i);
            if (i > 0) {
                list.append(',');
            }
            // temp_min and temp_max both repeat the row's one temperature, while the real
            // service's hourly entries can carry a range.
            list.append("{\"dt\":").append(now + hour.hoursFromNow * 3600)
                .append(",\"main\":{\"temp\":").append(hour.temperature)
                .append(",\"temp_min\":").append(hour.temperature)
                .append(",\"temp_max\":").append(hour.temperature)
                .append(",\"humidity\":").append(hour.humidity)
                .append("},\"wind\":{\"speed\":").append(hour.windSpeed)
                .append(",\"deg\":").append(hour.windDegrees)
                .append("},\"weather\":[").append(weather(hour)).append("]}");
        }
        return "{\"city\":{\"name\":" + quote(city) + "},\"cnt\":" + count + ",\"list\":[" + list + "]}";
    }

    /** Groups the rows by calendar day, in the order the days first appear. */
    private static String daily(List<Hour> hours, String city, long now) {
        Map<LocalDate, List<Hour>> days = new LinkedHashMap<>();
        for (Hour hour : hours) {
            LocalDate day = Instant.ofEpochSecond(now + hour.hoursFromNow * 3600)
                    .atZone(ZoneId.systemDefault()).toLocalDate();
            days.computeIfAbsent(day, d -> new ArrayList<>()).add(hour);
        }
        StringBuilder list = new StringBuilder();
        for (List<Hour> rows : days.values()) {
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, temperature = 0, humidity = 0;
            Hour windiest = rows.get(0);
            for (Hour hour : rows) {
                min = Math.min(min, hour.temperature);
                max = Math.max(max, hour.temperature);
                temperature += hour.temperature / rows.size();
                humidity += hour.humidity / rows.size();
                if (hour.windSpeed > windiest.windSpeed) {
                    windiest = hour;
                }
            }
            if (list.length() > 0) {
                list.append(',');
            }
            // temp.day is the plain mean of the day's rows, not a separate daytime reading as the
            // real daily forecast gives.
            list.append("{\"dt\":").append(now + rows.get(0).hoursFromNow * 3600)
                .append(",\"temp\":{\"day\":").append(temperature)
                .append(",\"min\":").append(min)
                .append(",\"max\":").append(max)
                .append("},\"humidity\":").append(Math.round(humidity))
                .append(",\"speed\":").append(windiest.windSpeed)
                .append(",\"deg\":").append(windiest.windDegrees)
                .append(",\"weather\":[").append(weather(rows.get(0))).append("]}");
        }
        return "{\"city\":{\"name\":" + quote(city) + "},\"cnt\":" + days.size() + ",\"list\":[" + list + "]}";
    }

    private static String weather(Hour hour) {
        return "{\"main\":" + quote(hour.condition) + ",\"icon\":" + quote(hour.icon) + "}";
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
