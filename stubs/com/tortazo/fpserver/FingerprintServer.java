// Stand-in for the profiling SDK's fingerprint server (com.tortazo.threatmetrix.TMXProfiling sends
// to it), which cannot be had: a small HTTP server on this machine. POST /profile takes the
// form-encoded profile; with an org_id and a session_id it keeps the profile, prints it, and
// answers {"status":"ok","session_id":<id>,"values":<count>}; without them it answers 400.
// Run alone: java -cp target/classes com.tortazo.fpserver.FingerprintServer [port]
package com.tortazo.fpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FingerprintServer {
  private final HttpServer server;
  private final List<Map<String, String>> profiles = new CopyOnWriteArrayList<>();

  /** Listens on the loopback address; port 0 takes a free one. */
  public FingerprintServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/profile", this::handle);
    server.start();
  }

  /** The base URL to give as the fingerprintServer setting. */
  public String url() {
    return "http://localhost:" + server.getAddress().getPort();
  }

  /** The profiles received so far, decoded, in order. */
  public List<Map<String, String>> profiles() {
    return profiles;
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    if (!exchange.getRequestMethod().equals("POST")) {
      answer(exchange, 405, "{\"status\":\"rejected\",\"reason\":\"POST only\"}");
      return;
    }
    Map<String, String> profile = new LinkedHashMap<>();
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    for (String pair : body.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        profile.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    String orgId = profile.get("org_id");
    String sessionId = profile.get("session_id");
    if (orgId == null || orgId.isEmpty() || sessionId == null || sessionId.isEmpty()) {
      answer(exchange, 400, "{\"status\":\"rejected\",\"reason\":\"org_id and session_id are required\"}");
      return;
    }
    profiles.add(profile);
    System.out.println("fingerprint server received " + profile);
    answer(exchange, 200, "{\"status\":\"ok\",\"session_id\":\"" + sessionId.replace("\\", "\\\\").replace("\"", "\\\"")
        + "\",\"values\":" + profile.size() + "}");
  }

  private static void answer(HttpExchange exchange, int code, String json) throws IOException {
    byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  public static void main(String[] args) throws IOException {
    FingerprintServer server = new FingerprintServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
    System.out.println("fingerprint server listening at " + server.url());
  }
}
