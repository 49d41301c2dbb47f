/*
 * Serves a catalogue folder over HTTP on a loopback port the system picks, and passes every
 * request to serve. Any exception there gets an empty 500 reply. A GET returns a file of the
 * folder. A POST is read as a URL-encoded form whose key must match the constructor's. It is then
 * either recorded in reports, or answered from db.php with Base64 AES text that encrypt builds
 * from Decryption's algorithm and key. Each category id whose file is served is added to
 * downloads.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenbetix.android.moviestime.Decryption;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's server, on 127.0.0.1, serving the catalogue in a folder:
 * categories.json lists the categories and ID.json holds the movies of category ID.
 * POST db.php: req=categories gives the categories with a hash of each category's file,
 * req=file&amp;id=ID that file, both encrypted the way Decryption decrypts. POST report.php
 * records a report. A POST with another key than the one it was started with is refused with
 * 403. A GET serves a file of the folder.
 */
public class AppServer {

    public final List<String> downloads = Collections.synchronizedList(new ArrayList<String>());
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final File folder;
    private final String key;
    private final HttpServer http;

    public AppServer(File folder, String key) throws IOException {
        this.folder = folder;
        this.key = key;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    send(exchange, 500, new byte[0]);
                }
            }
        });
        http.start();
    }

    /**
     * The base address that the moviestime.server setting takes.
     */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (!exchange.getRequestMethod().equals("POST")) {
            File file = new File(folder, path);
            send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(readAll(exchange.getRequestBody()), "UTF-8").split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        if (!key.equals(form.remove("key"))) {
            send(exchange, 403, new byte[0]);
        }
        else if (path.equals("report.php")) {
            reports.add(form);
            send(exchange, 200, "OK".getBytes("UTF-8"));
        }
        else if (path.equals("db.php") && "categories".equals(form.get("req"))) {
            JSONArray categories = new JSONArray(new String(Files.readAllBytes(new File(folder, "categories.json").toPath()), "UTF-8"));
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                byte[] digest = MessageDigest.getInstance("MD5").digest(categoryFile(category.getString("id")));
                StringBuilder hash = new StringBuilder();
                for (byte b : digest) {
                    hash.append(String.format("%02x", b));
                }
                category.put("hash", hash.toString());
            }
            send(exchange, 200, encrypt(categories.toString().getBytes("UTF-8")));
        }
        else if (path.equals("db.php") && "file".equals(form.get("req")) && new File(folder, form.get("id") + ".json").isFile()) {
            downloads.add(form.get("id"));
            send(exchange, 200, encrypt(categoryFile(form.get("id"))));
        }
        else {
            send(exchange, 404, new byte[0]);
        }
    }

    private byte[] categoryFile(String id) throws IOException {
        return Files.readAllBytes(new File(folder, id + ".json").toPath());
    }

    public static byte[] encrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(Decryption.ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Decryption.KEY.getBytes("UTF-8"), "AES"));
        return Base64.getEncoder().encode(cipher.doFinal(data));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
