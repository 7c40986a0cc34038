/*
 * Stand-in for the engine's update server (the host in the app's setting_update_address), which
 * cannot be had. A small HTTP server on 127.0.0.1 that answers GET /aria/update/<file> with the
 * test resource of that name, e.g. /aria/update/signatures.txt (a newer signature set than the
 * bundled one), so that ShadowAriaJNI.UpdateEngine really downloads. The product key arrives as
 * the query parameter "key" and is not checked.
 */
package com.pritadex.antivirus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class UpdateServer {
  static final String PREFIX = "/aria/update/";

  private final HttpServer server;

  private UpdateServer(HttpServer server) { this.server = server; }

  /** Starts serving on 127.0.0.1:port (0 = any free port). */
  public static UpdateServer start(int port) throws IOException {
    HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    s.createContext(PREFIX, UpdateServer::handle);
    s.start();
    return new UpdateServer(s);
  }

  static void handle(HttpExchange ex) throws IOException {
    String name = ex.getRequestURI().getPath().substring(PREFIX.length());
    byte[] body = null;
    if (ex.getRequestMethod().equals("GET") && name.matches("[A-Za-z0-9._-]+") && !name.startsWith(".")) {
      try (InputStream in = UpdateServer.class.getResourceAsStream(PREFIX + name)) {
        if (in != null) body = in.readAllBytes();
      }
    }
    if (body == null) {
      ex.sendResponseHeaders(404, -1);
    } else {
      ex.getResponseHeaders().set("Content-Type", "text/plain");
      ex.sendResponseHeaders(200, body.length);
      try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
    ex.close();
  }

  public int port() { return server.getAddress().getPort(); }

  /** "127.0.0.1:<port>", the form the app's setting_update_address carries. */
  public String address() { return "127.0.0.1:" + port(); }

  public void stop() { server.stop(0); }
}
