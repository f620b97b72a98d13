package com.seldato.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

public class BackendServerTest {
    private static final String PHONE = "13800000000";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(0);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/app/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/plain;charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            for (int b; (b = in.read()) >= 0; ) bytes.write(b);
        }
        return new JsonParser().parse(bytes.toString("UTF-8")).getAsJsonObject();
    }

    private String msg(JsonObject reply, boolean success) {
        JsonObject status = reply.getAsJsonObject("appStatus");
        assertEquals(status.toString(), success, status.get("success").getAsBoolean());
        return status.get("msg").getAsString();
    }

    private String account(String pwd, String code) {
        return "{\"loginNo\":\"" + PHONE + "\",\"loginPwd\":\"" + pwd + "\",\"validateCode\":\"" + code + "\"}";
    }

    @Test
    public void registerThenLoginAndResetPassword() throws Exception {
        msg(post("user/sendregistcode.json", "{\"loginNo\":\"" + PHONE + "\"}"), true);
        String code = server.lastSms(PHONE);
        assertEquals("验证码错误", msg(post("user/userRegist.json", account("123456", code + "1")), false));
        String personId = post("user/userRegist.json", account("123456", code)).getAsJsonObject("appVO").get("personId").getAsString();
        assertEquals("该手机号已注册", msg(post("user/sendregistcode.json", "{\"loginNo\":\"" + PHONE + "\"}"), false));

        assertEquals("密码错误", msg(post("user/login.json", account("654321", "")), false));
        JsonObject login = post("user/login.json", account("123456", ""));
        msg(login, true);
        assertEquals(personId, login.getAsJsonObject("appVO").get("personId").getAsString());

        msg(post("user/forgetLoginPwd.json", "{\"loginNo\":\"" + PHONE + "\"}"), true);
        msg(post("user/resetLoginPwd.json", account("", server.lastSms(PHONE))), true);
        msg(post("user/login.json", account(server.lastSms(PHONE), "")), true);
        msg(post("user/login.json", account("123456", "")), false);
    }

    @Test
    public void readingIsClassifiedAsTheResultScreenDoes() throws Exception {
        msg(post("user/sendregistcode.json", "{\"loginNo\":\"" + PHONE + "\"}"), true);
        String personId = post("user/userRegist.json", account("123456", server.lastSms(PHONE)))
                .getAsJsonObject("appVO").get("personId").getAsString();
        String[][] cases = {{"118", "76", "zc", "Y"}, {"130", "70", "zcg", "Y"}, {"130", "95", "qdg", "N"},
                {"150", "85", "ssqgxyyj", "N"}, {"180", "100", "zdgg", "N"}, {"185", "90", "ssqgxysj", "N"}};
        for (String[] c : cases) {
            JsonObject vo = post("usermedical/addMedicalRecord.json", "{\"personId\":\"" + personId + "\",\"highpressure\":"
                    + c[0] + ",\"lowvoltage\":" + c[1] + ",\"pulse\":70}").getAsJsonObject("appVO");
            assertEquals(c[0] + "/" + c[1], c[2] + c[3], vo.get("resultFlag").getAsString() + vo.get("medicalFlag").getAsString());
        }
        assertEquals("血压数据错误", msg(post("usermedical/addMedicalRecord.json",
                "{\"personId\":\"" + personId + "\",\"highpressure\":70,\"lowvoltage\":90,\"pulse\":70}"), false));
    }
}
