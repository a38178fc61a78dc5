package com.bralerix.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the server stand-ins here (API, language and FAQ servers, which can't be had): a small
 * HTTP server on this machine's loopback address that answers each connection on its own thread,
 * from the files of a folder.
 */
public abstract class LocalHttpServer {

    /** One request: its method, its target as sent, the decoded path of it and its raw query. */
    protected static final class Request {
        final String method;
        final String target;
        final String path;
        final String query;

        Request(String method, String target) throws IOException {
            this.method = method;
            this.target = target;
            int q = target.indexOf('?');
            this.path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), "UTF-8");
            this.query = q < 0 ? "" : target.substring(q + 1);
        }
    }

    protected final File root;
    private final String name;
    private ServerSocket serverSocket;

    protected LocalHttpServer(File root, String name) {
        this.root = root;
        this.name = name;
    }

    /** Answers one request whose headers and body have been read. */
    protected abstract void handle(Request request, OutputStream out) throws IOException;

    /** Starts listening on the loopback address; port 0 picks a free one. Returns the port. */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        // One thread per connection: image loads and API calls come in parallel.
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    serve(socket);
                                } catch (IOException e) {
                                    // a broken connection: nothing to answer
                                } finally {
                                    try {
                                        socket.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                        }, name + "-connection");
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        // closed: the loop ends
                    }
                }
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    /** "http://127.0.0.1:&lt;port&gt;", without a trailing '/'. */
    protected String getRoot() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    private void serve(Socket socket) throws IOException {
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
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        if (parts.length < 2) {
            respond(socket.getOutputStream(), 405, "text/plain", "method not allowed".getBytes("UTF-8"));
            return;
        }
        handle(new Request(parts[0], parts[1]), socket.getOutputStream());
    }

    protected static Map<String, String> parseQuery(String query) throws IOException {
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

    protected static byte[] readAll(File file) throws IOException {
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

    protected static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
        String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : "Method Not Allowed";
        String head = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes("UTF-8"));
        out.write(body);
        out.flush();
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
}
