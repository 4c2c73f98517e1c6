/*
 * Stand-ins for the outside servers the app calls, which no machine here reaches: the city lookup
 * (autocomplete.wunderground.com), the current observation (api.weather.com) and the imagery of
 * satellite.imd.gov.in, www.data.jma.go.jp, www.cpc.ncep.noaa.gov and eumetview.eumetsat.int.
 * One JVM of its own serves them all on 127.0.0.1, http on port 80 and https on port 443, telling
 * the hosts apart by the Host header. Run from the project root as
 * `java stubs/StubServers.java <folder made by stubs/prepare>`; the data come from
 * stubs/cities.csv and stubs/stations.csv. Once it listens, it writes its process id to the file
 * pid in that folder, by which stubs/prepare ends it.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StubServers {

    private static final char[] PASSWORD = "stubpass".toCharArray();

    private static List<String[]> cities;
    private static List<String[]> stations;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        cities = read("stubs/cities.csv");
        stations = read("stubs/stations.csv");

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(Paths.get(args[0], "stubs.p12").toFile())) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create();
        HttpsServer https = HttpsServer.create();
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", StubServers::handle);
            server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        }
        bind(http, 80);
        bind(https, 443);
        http.start();
        https.start();
        Files.write(Paths.get(args[0], "pid"), String.valueOf(ProcessHandle.current().pid()).getBytes(StandardCharsets.UTF_8));
        System.out.println("stubs listening on 127.0.0.1:80 and :443");
    }

    /** Retries for a while, so that a port an ended earlier run still holds is taken once free. */
    private static void bind(HttpServer server, int port) throws Exception {
        for (int attempt = 0; ; attempt++) {
            try {
                server.bind(new InetSocketAddress("127.0.0.1", port), 50);
                return;
            } catch (BindException e) {
                if (attempt == 100) throw e;
                Thread.sleep(100);
            }
        }
    }

    private static List<String[]> read(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split(","));
        }
        return rows;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        try {
            switch (host) {
                case "autocomplete.wunderground.com":
                    if (path.equals("/aq")) {
                        reply(exchange, 200, "application/json", lookup(parameter(query, "query")));
                        return;
                    }
                    break;
                case "api.weather.com":
                    String[] parts = path.split("/");
                    // /v1/geocode/LAT/LON/observations/current.json
                    if (parts.length == 7 && parts[2].equals("geocode") && path.endsWith("/observations/current.json")) {
                        reply(exchange, 200, "application/json",
                                observation(Double.parseDouble(parts[3]), Double.parseDouble(parts[4])));
                        return;
                    }
                    break;
                case "satellite.imd.gov.in":
                case "www.data.jma.go.jp":
                case "www.cpc.ncep.noaa.gov":
                case "eumetview.eumetsat.int":
                    String format = path.endsWith(".jpg") ? "jpg" : path.endsWith(".png") ? "png" : path.endsWith(".gif") ? "gif" : null;
                    if (format != null) {
                        reply(exchange, 200, "image/" + (format.equals("jpg") ? "jpeg" : format),
                                image(path.substring(path.lastIndexOf('/') + 1), format));
                        return;
                    }
                    break;
            }
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (NumberFormatException e) {
            reply(exchange, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String parameter(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1).replace("+", "%2B"), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    /** Cities whose name starts with the query, case-insensitively; the list is empty when none does. */
    private static byte[] lookup(String query) {
        StringBuilder json = new StringBuilder("{\"RESULTS\":[");
        String prefix = query.trim().toLowerCase(Locale.ROOT);
        for (String[] city : cities) {
            if (city[0].toLowerCase(Locale.ROOT).startsWith(prefix)) {
                if (json.charAt(json.length() - 1) != '[') json.append(',');
                json.append(String.format(Locale.ROOT, "{\"name\":\"%s, India\",\"lat\":%s,\"lon\":%s}", city[0], city[1], city[2]));
            }
        }
        return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The observation of the station nearest to the coordinates, with today's sunrise and sunset at its UTC offset. */
    private static byte[] observation(double lat, double lon) {
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] station : stations) {
            double dLat = Double.parseDouble(station[1]) - lat;
            double dLon = (Double.parseDouble(station[2]) - lon) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < best) {
                best = distance;
                nearest = station;
            }
        }
        String today = LocalDate.now(ZoneOffset.of(nearest[14])).toString();
        String json = String.format(Locale.ROOT,
                "{\"observation\":{\"phrase_32char\":\"%s\",\"wdir_cardinal\":\"%s\","
                        + "\"sunrise\":\"%sT%s:00%s\",\"sunset\":\"%sT%s:00%s\","
                        + "\"metric\":{\"temp\":%s,\"feels_like\":%s,\"temp_max_24hour\":%s,\"temp_min_24hour\":%s,"
                        + "\"altimeter\":%s,\"rh\":%s,\"wspd\":%s}}}",
                nearest[3], nearest[4], today, nearest[5], nearest[14], today, nearest[6], nearest[14],
                nearest[7], nearest[8], nearest[9], nearest[10], nearest[11], nearest[12], nearest[13]);
        return json.getBytes(StandardCharsets.UTF_8);
    }

    /** A small picture in the asked format that shows the file's name. */
    private static byte[] image(String name, String format) throws IOException {
        // Every image, whatever file it is asked for, is a blank 320 by 40 picture with the file's
        // name drawn on it, not the satellite imagery the real hosts serve.
        BufferedImage picture = new BufferedImage(320, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, picture.getWidth(), picture.getHeight());
        g.setColor(Color.BLACK);
        g.drawString(name, 8, 25);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(picture, format, bytes);
        return bytes.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
