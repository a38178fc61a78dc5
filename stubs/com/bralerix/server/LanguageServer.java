package com.bralerix.server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the language/dictionary server, which can't be had here: a small HTTP server on
 * this machine that serves the files of a folder by path, above all language_list.json (a
 * LanguageList: {"subtype_list": [{"locale", "name", "layout", "download_url", "check_value",
 * "version", ...}], "version"}) and the language packs (7z) it names. Relative download_url values
 * are resolved against the server's base URL. The app reaches it through the
 * "pref_language_server_url" setting (default: string language_server_url).
 */
public class LanguageServer extends LocalHttpServer {

    private volatile int requestCount;

    public LanguageServer(File root) {
        super(root, "LanguageServer");
    }

    /** "http://127.0.0.1:&lt;port&gt;/". */
    public String getBaseUrl() {
        return getRoot() + "/";
    }

    /** Number of requests answered so far. */
    public int getRequestCount() {
        return requestCount;
    }

    @Override
    protected void handle(Request request, OutputStream out) throws IOException {
        requestCount++;
        if (!"GET".equals(request.method)) {
            respond(out, 405, "text/plain", "method not allowed".getBytes("UTF-8"));
            return;
        }
        File file = new File(root, request.path).getCanonicalFile();
        if (!file.getPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
            respond(out, 404, "text/plain", ("not found: " + request.path).getBytes("UTF-8"));
            return;
        }
        String type = file.getName().endsWith(".json") ? "application/json" : "application/octet-stream";
        respond(out, 200, type, readAll(file));
    }
}
