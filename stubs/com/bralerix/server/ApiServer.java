package com.bralerix.server;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's API server (GIF tags and GIFs, send/share reports, background albums,
 * match info), which can't be had here: a small HTTP server on this machine that answers
 * RequestManager's API from files in a folder. A request for "/a/b?k1=v1&k2=v2" is answered with
 * the first file that exists of: a/b, a/b/v1.json, a/b/v2.json, a/b.json (so GIF pages live in
 * gif/list/&lt;tag&gt;.json and images anywhere, e.g. images/x.gif). In .json files the text
 * ${BASE_URL} becomes this server's base URL, for image links. Report requests (paths with
 * "/report/") are appended to reports.log and answered with {}. The app reaches the server
 * through the "api_base_url" setting (default: string api_base_url).
 */
public class ApiServer extends LocalHttpServer {

    public ApiServer(File root) {
        super(root, "ApiServer");
    }

    /** Ends with '/', as Retrofit wants it. */
    public String getBaseUrl() {
        return getRoot() + "/";
    }

    @Override
    protected void handle(Request request, OutputStream out) throws IOException {
        if (!("GET".equals(request.method) || "POST".equals(request.method))) {
            respond(out, 405, "text/plain", "method not allowed".getBytes("UTF-8"));
            return;
        }
        String path = request.path;
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (path.contains("..")) {
            respond(out, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        if (path.contains("report/")) {
            synchronized (this) {
                Writer log = new FileWriter(new File(root, "reports.log"), true);
                try {
                    log.write(request.method + " " + request.target + "\n");
                } finally {
                    log.close();
                }
            }
            respond(out, 200, "application/json", "{}".getBytes("UTF-8"));
            return;
        }
        File file = find(path, request.query);
        if (file == null) {
            respond(out, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        byte[] body = readAll(file);
        String name = file.getName();
        if (name.endsWith(".json")) {
            body = new String(body, "UTF-8").replace("${BASE_URL}", getBaseUrl()).getBytes("UTF-8");
        }
        respond(out, 200, contentType(name), body);
    }

    private File find(String path, String query) throws IOException {
        List<File> candidates = new ArrayList<>();
        if (!path.isEmpty()) {
            candidates.add(new File(root, path));
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!value.isEmpty() && !value.contains("/") && !value.contains("..")) {
                candidates.add(new File(root, path + "/" + value + ".json"));
            }
        }
        candidates.add(new File(root, path + ".json"));
        for (File candidate : candidates) {
            if (candidate.isFile()) {
                return candidate;
            }
        }
        return null;
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) {
            return "application/json; charset=UTF-8";
        } else if (name.endsWith(".gif")) {
            return "image/gif";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }
}
