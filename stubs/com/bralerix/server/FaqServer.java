package com.bralerix.server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Stand-in for the FAQ server, which can't be had here: a small HTTP server on this machine that
 * answers "GET /assets/getAssets?...&type=faq&lang=xx" with the page faq/&lt;lang&gt;.html, else
 * faq/index.html, from a folder. The app reaches it through the "pref_faq_server_url" setting
 * (default: string faq_server_url).
 */
public class FaqServer extends LocalHttpServer {

    public FaqServer(File root) {
        super(root, "FaqServer");
    }

    public String getBaseUrl() {
        return getRoot();
    }

    @Override
    protected void handle(Request request, OutputStream out) throws IOException {
        if (!"GET".equals(request.method)) {
            respond(out, 405, "text/plain", "method not allowed".getBytes("UTF-8"));
            return;
        }
        Map<String, String> query = parseQuery(request.query);
        File page = null;
        if ("/assets/getAssets".equals(request.path) && "faq".equals(query.get("type"))) {
            String lang = query.get("lang");
            if (lang != null && lang.matches("[A-Za-z_-]+")) {
                page = new File(root, "faq/" + lang + ".html");
            }
            if (page == null || !page.isFile()) {
                page = new File(root, "faq/index.html");
            }
        }
        if (page == null || !page.isFile()) {
            respond(out, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        respond(out, 200, "text/html; charset=UTF-8", readAll(page));
    }
}
