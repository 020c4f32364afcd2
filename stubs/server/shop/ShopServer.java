/*
 * Stand-in for the shop server behind Define.URL_HOST, which can't be reached here: a small HTTP server on
 * 127.0.0.1 (the JDK's own) that answers the JSON and file endpoints the app calls, computed from its own small
 * data below. start() points the app at it through the system property "shop.host", which Define reads.
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ShopServer {
    /** The newest release the update check offers. */
    public static int versionCode = 1;
    public static String updateInfo = "<p>1. 修复已知问题</p><p>2. 优化支付体验</p>";
    public static int forceUpdate = 0;
    public static int apkPreview = 0;
    public static String[] previewPhones = {"13800138000"};

    /** Orders that can be paid: id to subject, body and total fee. */
    static final Map<String, String[]> ORDERS = Map.of(
            "1001", new String[]{"商城订单1001", "连衣裙 x1", "0.01"},
            "1002", new String[]{"商城订单1002", "运动鞋 x2", "398.00"});
    /** Pages that can be shared: path to title and description. */
    static final Map<String, String[]> PAGES = Map.of(
            "/index.php", new String[]{"商城首页", "好货天天有，快来看看"},
            "/goods.php", new String[]{"商城好物", "我在商城发现了一件好东西"});
    static final String WX_APP_ID = "wxshopstandin0001";
    static final String WX_MCH_ID = "1900000109";
    static final String WX_KEY = "shop-stand-in-signing-key";

    private static String host;

    /** Starts the server once and points the app's URL_HOST at it; returns that host. */
    public static synchronized String start() throws IOException {
        if (host == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/mobile/", ShopServer::handle);
            server.start();
            host = "http://127.0.0.1:" + server.getAddress().getPort() + "/mobile";
            System.setProperty("shop.host", host);
        }
        return host;
    }

    static String apkName() {
        return "yuinapp-" + versionCode + ".apk";
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/mobile".length());
            Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
            params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (path.equals("/download/" + apkName())) {
                send(exchange, 200, "application/vnd.android.package-archive", apk());
                return;
            }
            JSONObject json = answer(path, params);
            if (json == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JSONObject answer(String path, Map<String, String> params) throws Exception {
        if (path.equals("/mobile_api.php") && "android_update".equals(params.get("act"))) {
            return new JSONObject().put("version_code", versionCode).put("apk_name", apkName())
                    .put("link_url", host + "/download/" + apkName()).put("update_info", updateInfo)
                    .put("force_update", forceUpdate).put("apk_preview", apkPreview)
                    .put("mobiles", new JSONObject().put("tel", new JSONArray(previewPhones)));
        }
        if (path.equals("/index.php") && "share_info".equals(params.get("a"))) {
            String url = params.getOrDefault("url", "");
            String page = url.startsWith(host) ? url.substring(host.length()).split("\\?")[0] : "";
            String[] text = PAGES.getOrDefault(page, PAGES.get("/index.php"));
            return new JSONObject().put("shareTitle", text[0]).put("shareDesc", text[1])
                    .put("shareImage", host + "/images/share_logo.png")
                    .put("shareUrl", url.replaceAll("[?&]userToken=[^&]*", ""));
        }
        if (!path.equals("/pay/app_alipayapi.php") && !path.equals("/pay/app_wxpayapi.php")) {
            return null;
        }
        String[] order = ORDERS.get(params.get("order_id"));
        if (order == null) {
            return new JSONObject().put("return_code", "FAIL").put("return_msg", "订单不存在");
        }
        if (path.equals("/pay/app_alipayapi.php")) {
            return new JSONObject().put("return_code", "SUCCESS").put("partner", "2088000000000001")
                    .put("seller_account_name", "pay@shop.example").put("subject", order[0]).put("body", order[1])
                    .put("total_fee", order[2]).put("out_trade_no", params.get("order_id"))
                    .put("notify_url", host + "/onlinepay/alipay/notify_url.php");
        }
        Map<String, String> req = new TreeMap<>();
        req.put("appid", WX_APP_ID);
        req.put("partnerid", WX_MCH_ID);
        req.put("prepayid", "wx" + hex(14));
        req.put("noncestr", hex(16));
        req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        req.put("package", "Sign=WXPay");
        JSONObject json = new JSONObject(req).put("return_code", "SUCCESS");
        return json.put("sign", sign(req));
    }

    /** WeChat's signature: MD5 of the sorted name=value pairs and the key, in upper case. */
    static String sign(Map<String, String> sorted) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        text.append("key=").append(WX_KEY);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            md5.append(String.format("%02X", b));
        }
        return md5.toString();
    }

    private static String hex(int bytes) {
        byte[] random = new byte[bytes];
        new SecureRandom().nextBytes(random);
        StringBuilder hex = new StringBuilder();
        for (byte b : random) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The release's APK: a zip that names its version. */
    public static byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The download is a zip holding only version.txt, unlike a real APK, which Android
            // will not install without a manifest and a signature.
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("versionCode=" + versionCode).getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
