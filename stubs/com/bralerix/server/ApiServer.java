package com.bralerix.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
public class ApiServer {

    private final File root;
    private ServerSocket serverSocket;
    private Thread thread;

    public ApiServer(File root) {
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
                        final Socket socket = serverSocket.accept();
                        // One thread per connection: image loads and API calls come in parallel.
                        new Thread(new Runnable() {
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
                        }, "ApiServer-connection").start();
                    } catch (IOException e) {
                        // closed: the loop ends
                    }
                }
            }
        }, "ApiServer");
        thread.setDaemon(true);
        thread.start();
        return serverSocket.getLocalPort();
    }

    /** Ends with '/', as Retrofit wants it. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/";
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        String requestLine = readLine(in);
        int contentLength = 0;
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            if (line.toLowerCase().startsWith("content-length:")) {
                contentLength = Integer.parseInt(line.substring(15).trim());
            }
        }
        for (int i = 0; i < contentLength && in.read() >= 0; i++) {
            // the request body carries nothing the answers depend on
        }
        OutputStream out = socket.getOutputStream();
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        if (parts.length < 2 || !("GET".equals(parts[0]) || "POST".equals(parts[0]))) {
            respond(out, 405, "text/plain", "method not allowed".getBytes("UTF-8"));
            return;
        }
        String target = parts[1];
        int q = target.indexOf('?');
        String path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), "UTF-8");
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
                    log.write(parts[0] + " " + target + "\n");
                } finally {
                    log.close();
                }
            }
            respond(out, 200, "application/json", "{}".getBytes("UTF-8"));
            return;
        }
        File file = find(path, q < 0 ? "" : target.substring(q + 1));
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

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return c < 0 && line.length() == 0 ? null : line.toString();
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

    /** Runs the server by hand: ApiServer [folder [port]]. */
    public static void main(String[] args) throws Exception {
        File root = new File(args.length > 0 ? args[0] : "stubs/com/bralerix/server/files/api");
        ApiServer server = new ApiServer(root);
        int port = server.start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("API server at " + server.getBaseUrl() + " serving " + root.getAbsolutePath());
        server.thread.join();
    }
}
