/*
 * Stand-in for a Wi-Fi blood-pressure meter's set-up endpoint: on its own access point the meter answers at
 * http://192.168.4.1/config?cmd=wifi, which WifiActivity reaches as System property meter.host (default that
 * address). Like the meter it takes {"mode":"apsta","sta":{"ssid":..,"password":..}} and keeps the home network
 * it is given, answering HTTP 200, or 400 for a body that names none.
 */
package com.seldato.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class MeterServer {
    private final HttpServer http;
    private volatile JsonObject homeNetwork;

    public MeterServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/config", this::config);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The home network ("sta": ssid, password) the meter was last given, or null. */
    public JsonObject homeNetwork() {
        return homeNetwork;
    }

    private void config(HttpExchange ex) throws IOException {
        int status = 404;
        if ("POST".equals(ex.getRequestMethod()) && "cmd=wifi".equals(ex.getRequestURI().getQuery())) {
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(BackendServer.readAll(in), StandardCharsets.UTF_8);
            }
            status = 400;
            try {
                JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                JsonObject sta = json.getAsJsonObject("sta");
                if ("apsta".equals(json.get("mode").getAsString()) && !sta.get("ssid").getAsString().isEmpty() && sta.has("password")) {
                    homeNetwork = sta;
                    status = 200;
                }
            } catch (RuntimeException e) {
                // not the set-up message: 400
            }
        }
        ex.sendResponseHeaders(status, -1);
        ex.close();
    }
}
