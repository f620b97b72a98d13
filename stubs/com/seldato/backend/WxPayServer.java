/*
 * Stand-in for WeChat Pay's order host (https://api.mch.weixin.qq.com, which RechargePayActivity reaches as System
 * property wxpay.host + "/pay/unifiedorder"), a billing host that can't be reached here. It takes the order XML the
 * app builds and answers in the host's XML: a new prepay id and nonce for a complete order, FAIL otherwise. It
 * charges nothing: paying happens in the WeChat app, which isn't here either.
 */
package com.seldato.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WxPayServer {
    private static final String[] REQUIRED = {"appid", "mch_id", "nonce_str", "out_trade_no", "total_fee", "trade_type", "sign"};
    private static final Pattern FIELD = Pattern.compile("<(\\w+)>([^<]*)</\\1>");
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private volatile Map<String, String> lastOrder;

    public WxPayServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/pay/unifiedorder", this::unifiedOrder);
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

    /** The fields of the last order taken, or null. */
    public Map<String, String> lastOrder() {
        return lastOrder;
    }

    private void unifiedOrder(HttpExchange ex) throws IOException {
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(BackendServer.readAll(in), StandardCharsets.UTF_8);
        }
        Map<String, String> order = new LinkedHashMap<>();
        Matcher m = FIELD.matcher(body);
        while (m.find()) order.put(m.group(1), m.group(2));
        String wrong = null;
        for (String key : REQUIRED) if (order.get(key) == null || order.get(key).isEmpty()) wrong = key;
        if (wrong == null && !order.get("total_fee").matches("[1-9]\\d*")) wrong = "total_fee";
        StringBuilder reply = new StringBuilder("<xml>");
        if (wrong != null) {
            reply.append("<return_code>FAIL</return_code><return_msg>").append(wrong).append(" is wrong</return_msg>");
        } else {
            lastOrder = order;
            reply.append("<return_code>SUCCESS</return_code><result_code>SUCCESS</result_code><appid>")
                    .append(order.get("appid")).append("</appid><mch_id>").append(order.get("mch_id"))
                    .append("</mch_id><nonce_str>").append(hex(16)).append("</nonce_str><prepay_id>wx")
                    .append(hex(14)).append("</prepay_id><trade_type>APP</trade_type>");
        }
        byte[] out = reply.append("</xml>").toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }
}
