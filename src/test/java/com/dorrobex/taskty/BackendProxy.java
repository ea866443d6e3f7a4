package com.dorrobex.taskty;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import backend.BackendServer;

/**
 * Replies the backend stand-in never gives: on the backend's port, this answers the paths given to
 * answer() itself and passes every other request on to the backend, moved to a free port.
 */
final class BackendProxy extends ExternalResource {
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    private HttpServer http;
    private BackendServer backend;

    /** Moves the test's backend behind the proxy; returns the backend now serving. */
    BackendServer start(BackendServer server) throws IOException {
        server.stop();
        backend = BackendServer.start(0);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("backend.port", 18080)), 0);
        http.createContext("/", this::handle);
        http.start();
        return backend;
    }

    /** Paths starting with this get the status and body from now on. */
    void answer(String path, int status, String body) {
        answers.put(path, new Object[]{status, body});
    }

    private void handle(HttpExchange ex) throws IOException {
        Object[] answer = null;
        for (Map.Entry<String, Object[]> e : answers.entrySet()) {
            if (ex.getRequestURI().getPath().startsWith(e.getKey())) answer = e.getValue();
        }
        int status;
        byte[] body;
        if (answer != null) {
            status = (Integer) answer[0];
            body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
        } else {
            URL url = new URL(backend.baseUrl() + ex.getRequestURI().toString().substring(1));
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            byte[] in = ex.getRequestBody().readAllBytes();
            if (in.length > 0) {
                c.setDoOutput(true);
                c.getOutputStream().write(in);
            }
            status = c.getResponseCode();
            InputStream out = status < 400 ? c.getInputStream() : c.getErrorStream();
            body = out == null ? new byte[0] : out.readAllBytes();
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    @Override
    protected void after() {
        if (http != null) {
            http.stop(0);
            backend.stop();
        }
    }
}
