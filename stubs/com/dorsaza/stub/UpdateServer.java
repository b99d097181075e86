// Stand-in for the maker's update server (UpdateConfig.getUpdateUrl(), not reachable here), run by the tests and the start run.
// On 127.0.0.1 at a free port it keeps the releases it serves (per app key: version code, update log, APK bytes) and answers
// GET <base><appkey> with the newest release as the JSON UpdateResponse reads, and GET <base>apk/<appkey>/<code>.apk with its APK.
package com.dorsaza.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateServer {

    private static class Release {
        final String log;
        final byte[] apk;

        Release(String log, byte[] apk) {
            this.log = log;
            this.apk = apk;
        }
    }

    private final Map<String, TreeMap<Integer, Release>> releases = new ConcurrentHashMap<>();
    private final HttpServer server;

    public UpdateServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/update/", this::handle);
        server.start();
    }

    /** 更新检查地址，后面拼接APPKEY */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/update/";
    }

    /** 发布一个版本 */
    public void addRelease(String appKey, int versionCode, String updateLog, byte[] apk) {
        releases.computeIfAbsent(appKey, k -> new TreeMap<>()).put(versionCode, new Release(updateLog, apk));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/update/".length()).split("/");
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        TreeMap<Integer, Release> own = releases.get(path[path.length == 3 ? 1 : 0]);
        if (own != null && path.length == 1) {
            Map.Entry<Integer, Release> newest = own.lastEntry();
            JsonObject json = new JsonObject();
            json.addProperty("new_version", String.valueOf(newest.getKey()));
            json.addProperty("update_log", newest.getValue().log);
            json.addProperty("apk_url", getBaseUrl() + "apk/" + path[0] + "/" + newest.getKey() + ".apk");
            body = json.toString().getBytes(StandardCharsets.UTF_8);
        } else if (own != null && path.length == 3 && path[0].equals("apk") && path[2].matches("\\d+\\.apk")) {
            Release release = own.get(Integer.valueOf(path[2].substring(0, path[2].length() - 4)));
            body = release == null ? null : release.apk;
            type = "application/vnd.android.package-archive";
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
