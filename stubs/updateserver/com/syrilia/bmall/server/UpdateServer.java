/*
 * Stand-in for the shop's update server, which can't be had (see README): a small HTTP server on
 * this machine's loopback, at the address that HttpUtil names. It publishes the packages in a
 * folder, one folder per channel, recording each file's MD5 as it starts, and answers the app's
 * update check from them:
 *   <folder>/<channelCode>/<versionCode>.apk        an APK build (<versionCode>-force.apk: forced)
 *   <folder>/<channelCode>/<sourceVersion>.zip      a hot-fix package of the pages
 * GET /common/checkupdate?channelCode=&versionCode=&sourceVersion= answers {"result", "data":
 * {"updateFlag", "fileMd5", "isForceUpdate", "url"}}: the newest APK above versionCode first,
 * else the newest hot-fix above sourceVersion, else updateFlag -1; an unknown channel gets
 * result false. GET /files/<channel>/<name> serves the file with its length.
 */
package com.syrilia.bmall.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class UpdateServer {
    public static final int PORT = 8090;

    private final File folder;
    private final HttpServer server;
    private final Map<File, String> published = new HashMap<>();

    public UpdateServer(File folder) throws IOException {
        this.folder = folder;
        File[] channels = folder.listFiles();
        for (File channel : channels == null ? new File[0] : channels) {
            for (File file : channel.listFiles()) {
                published.put(file, md5(file));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/common/checkupdate", this::checkUpdate);
        server.createContext("/files/", this::serveFile);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void checkUpdate(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        File channel = new File(folder, String.valueOf(query.get("channelCode")));
        JSONObject answer = new JSONObject();
        answer.put("result", channel.isDirectory());
        if (channel.isDirectory()) {
            File apk = newest(channel, ".apk", Integer.parseInt(query.get("versionCode")));
            File zip = newest(channel, ".zip", Integer.parseInt(query.get("sourceVersion")));
            File file = apk != null ? apk : zip;
            JSONObject data = new JSONObject();
            data.put("updateFlag", apk != null ? 0 : zip != null ? 1 : -1);
            if (file != null) {
                data.put("fileMd5", published.get(file));
                data.put("isForceUpdate", file.getName().contains("-force") ? "1" : "0");
                data.put("url", "http://" + exchange.getLocalAddress().getHostString() + ":" + PORT
                        + "/files/" + channel.getName() + "/" + file.getName());
            }
            answer.put("data", data);
        }
        System.out.println("update server: checkupdate " + query + " -> " + answer);
        send(exchange, 200, answer.toJSONString().getBytes("UTF-8"));
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    /** The published file of the channel ending in suffix with the highest version above current. */
    private File newest(File channel, String suffix, int current) {
        File newest = null;
        int newestVersion = current;
        for (File file : published.keySet()) {
            if (file.getParentFile().equals(channel) && file.getName().endsWith(suffix)) {
                int version = Integer.parseInt(file.getName().replaceAll("\\D.*", ""));
                if (version > newestVersion) {
                    newest = file;
                    newestVersion = version;
                }
            }
        }
        return newest;
    }

    private static String md5(File file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameValue[0], "UTF-8"),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
