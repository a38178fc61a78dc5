package com.bralerix.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the FAQ server, which can't be had here: a small HTTP server on this machine that
 * answers "GET /assets/getAssets?...&type=faq&lang=xx" with the page faq/&lt;lang&gt;.html, else
 * faq/index.html, from a folder. The app reaches it through the "pref_faq_server_url" setting
 * (default: string faq_server_url).
 */
public class FaqServer {

    private final File root;
    private ServerSocket serverSocket;
    private Thread thread;

    public FaqServer(File root) {
        this.root = root;
    }

    /** Starts listening on the loopback address; port 0 picks a free one. Returns the port. */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        Socket socket = serverSocket.accept();
                        try {
                            handle(socket);
                        } finally {
                            socket.close();
                        }
                    } catch (IOException e) {
                        // closed, or a broken connection: go on with the next one
                    }
                }
            }
        }, "FaqServer");
        thread.setDaemon(true);
        thread.start();
        return serverSocket.getLocalPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void handle(Socket socket) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        String requestLine = reader.readLine();
        String line;
        while ((line = reader.readLine()) != null && !line.isEmpty()) {
            // skip the headers
        }
        OutputStream out = socket.getOutputStream();
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        if (parts.length < 2 || !"GET".equals(parts[0])) {
            respond(out, 405, "text/plain", "method not allowed".getBytes("UTF-8"));
            return;
        }
        String target = parts[1];
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));
        File page = null;
        if ("/assets/getAssets".equals(path) && "faq".equals(query.get("type"))) {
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

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } finally {
            in.close();
        }
    }

    private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
        String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : "Method Not Allowed";
        String head = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes("UTF-8"));
        out.write(body);
        out.flush();
    }

    /** Runs the server by hand: FaqServer [folder [port]]. */
    public static void main(String[] args) throws Exception {
        File root = new File(args.length > 0 ? args[0] : "stubs/com/bralerix/server/files");
        FaqServer server = new FaqServer(root);
        int port = server.start(args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        System.out.println("FAQ server at http://127.0.0.1:" + port + " serving " + root.getAbsolutePath());
        server.thread.join();
    }
}
