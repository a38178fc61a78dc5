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

/**
 * Stand-in for the language/dictionary server, which can't be had here: a small HTTP server on
 * this machine that serves the files of a folder by path, above all language_list.json (a
 * LanguageList: {"subtype_list": [{"locale", "name", "layout", "download_url", "check_value",
 * "version", ...}], "version"}) and the language packs (7z) it names. Relative download_url values
 * are resolved against the server's base URL. The app reaches it through the
 * "pref_language_server_url" setting (default: string language_server_url).
 */
public class LanguageServer {

    private final File root;
    private ServerSocket serverSocket;
    private volatile int requestCount;

    public LanguageServer(File root) {
        this.root = root;
    }

    /** Starts listening on the loopback address; port 0 picks a free one. Returns the port. */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    handle(socket);
                                } catch (IOException e) {
                                    // a broken connection: nothing to answer
                                } finally {
                                    try {
                                        socket.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                        }, "LanguageServer-request");
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        // closed: the loop ends
                    }
                }
            }
        }, "LanguageServer");
        thread.setDaemon(true);
        thread.start();
        return serverSocket.getLocalPort();
    }

    /** "http://127.0.0.1:&lt;port&gt;/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/";
    }

    /** Number of requests answered so far. */
    public int getRequestCount() {
        return requestCount;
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
        requestCount++;
        OutputStream out = socket.getOutputStream();
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        if (parts.length < 2 || !("GET".equals(parts[0]) || "HEAD".equals(parts[0]))) {
            respond(out, 405, "Method Not Allowed", "text/plain", "method not allowed".getBytes("UTF-8"));
            return;
        }
        String path = parts[1];
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        path = URLDecoder.decode(path, "UTF-8");
        File file = new File(root, path).getCanonicalFile();
        if (!file.getPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
            respond(out, 404, "Not Found", "text/plain", ("not found: " + path).getBytes("UTF-8"));
            return;
        }
        String type = file.getName().endsWith(".json") ? "application/json" : "application/octet-stream";
        String header = "HTTP/1.0 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + file.length()
                + "\r\nConnection: close\r\n\r\n";
        out.write(header.getBytes("UTF-8"));
        if ("GET".equals(parts[0])) {
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
        }
        out.flush();
    }

    private static void respond(OutputStream out, int code, String reason, String type, byte[] body) throws IOException {
        String header = "HTTP/1.0 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(header.getBytes("UTF-8"));
        out.write(body);
        out.flush();
    }
}
