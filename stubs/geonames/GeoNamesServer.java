/*
 * Stand-in for the GeoNames time zone web service, which cannot be reached from here: a small
 * HTTP server answering GET /timezone?lat=..&lng=.. with the service's XML. The zone comes from
 * the coordinates through the timeshape library, the offsets and local time from java.time. The
 * app reaches it through the JVM's HTTP proxy settings (http.proxyHost=127.0.0.1,
 * http.proxyPort=the port given as the argument).
 */
package geonames;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.iakovlev.timeshape.TimeZoneEngine;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.zone.ZoneRules;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class GeoNamesServer {

    private static volatile TimeZoneEngine engine;

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/timezone", GeoNamesServer::answer);
        server.start();
        engine = TimeZoneEngine.initialize();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            int equals = pair.indexOf('=');
            query.put(pair.substring(0, equals), pair.substring(equals + 1));
        }
        double lat = Double.parseDouble(query.get("lat"));
        double lng = Double.parseDouble(query.get("lng"));
        while (engine == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
        Optional<ZoneId> zone = engine.query(lat, lng);
        String xml;
        if (zone.isPresent()) {
            ZoneRules rules = zone.get().getRules();
            ZonedDateTime now = ZonedDateTime.now(zone.get());
            int year = now.getYear();
            xml = "<timezone><lat>" + lat + "</lat><lng>" + lng + "</lng>"
                    + "<timezoneId>" + zone.get().getId() + "</timezoneId>"
                    + "<dstOffset>" + hours(rules.getOffset(LocalDateTime.of(year, 7, 1, 0, 0))) + "</dstOffset>"
                    + "<gmtOffset>" + hours(rules.getOffset(LocalDateTime.of(year, 1, 1, 0, 0))) + "</gmtOffset>"
                    + "<rawOffset>" + hours(rules.getStandardOffset(now.toInstant())) + "</rawOffset>"
                    + "<time>" + now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")) + "</time></timezone>";
        } else {
            xml = "<status message=\"no timezone information found for lat/lng\" value=\"15\"/>";
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><geonames>" + xml + "</geonames>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** An offset from GMT in decimal hours. */
    private static double hours(ZoneOffset offset) {
        return offset.getTotalSeconds() / 3600.0;
    }
}
