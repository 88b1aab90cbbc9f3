/*
 * Stand-in for the app's web service (stubs/, not the real server). It serves on 127.0.0.1 the
 * one call that WebServiceCall makes, GET /alert?long=..&lat=.., and answers with the JSON that
 * Proximidade reads, computed from the query's position and the procession's.
 *
 *   java stubs/AlertServer.java PORT LONGITUDE LATITUDE   the procession is at that position
 *   java stubs/AlertServer.java PORT nenhuma              no procession is under way
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AlertServer {

    private static final double EARTH_RADIUS_METERS = 6371000;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        final double[] procession = args.length > 2
                ? new double[]{Double.parseDouble(args[1]), Double.parseDouble(args[2])}
                : null;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/alert", exchange -> {
            double[] position = position(exchange);
            if (position == null) {
                send(exchange, 400, "{\"resposta\":\"Coordenadas inválidas.\"}");
            } else if (procession == null) {
                send(exchange, 200, json(4, "Não há procissão em andamento no momento.", 60));
            } else {
                long meters = Math.round(distance(position, procession));
                String resposta = "A berlinda está a " + meters + " metros de você.";
                if (meters <= 500) {
                    send(exchange, 200, json(3, resposta, 15));
                } else if (meters <= 2000) {
                    send(exchange, 200, json(2, resposta, 30));
                } else {
                    send(exchange, 200, json(1, resposta, 60));
                }
            }
        });
        server.start();
        System.out.println("AlertServer on 127.0.0.1:" + port);
    }

    /** The query's longitude and latitude, or null when either is missing or out of range. */
    private static double[] position(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        try {
            double longitude = Double.parseDouble(query.get("long"));
            double latitude = Double.parseDouble(query.get("lat"));
            if (Math.abs(longitude) > 180 || Math.abs(latitude) > 90) {
                return null;
            }
            return new double[]{longitude, latitude};
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in meters between two (longitude, latitude) points. */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[1] - a[1]);
        double dLon = Math.toRadians(b[0] - a[0]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(h));
    }

    private static String json(int status, String resposta, int tempoServico) {
        return "{\"status\":" + status + ",\"resposta\":\"" + resposta + "\",\"tempo_servico\":" + tempoServico + "}";
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
