/*
 * Stand-in for the vendor's server (https://vendor.example), which can't be had here: not the
 * vendor's code. It serves the files under a folder over plain HTTP on 127.0.0.1, and points the
 * JVM's https://vendor.example/... URLs at it; other https hosts get no connection.
 */
package example;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class VendorServer {
  private static HttpServer server;
  private static volatile int port;

  private VendorServer() {}

  /** Serves {@code folder} from now on, in place of the server any earlier call started. */
  public static synchronized void serve(Path folder) throws IOException {
    Path root = folder.toAbsolutePath().normalize();
    if (server == null) {
      URL.setURLStreamHandlerFactory(
          protocol -> protocol.equals("https") ? new VendorHandler() : null);
    } else {
      server.stop(0);
    }
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext(
        "/",
        exchange -> {
          Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
          if (file.startsWith(root) && Files.isRegularFile(file)) {
            byte[] body = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
              out.write(body);
            }
          } else {
            exchange.sendResponseHeaders(404, -1);
          }
          exchange.close();
        });
    server.start();
    port = server.getAddress().getPort();
  }

  private static final class VendorHandler extends URLStreamHandler {
    @Override
    protected URLConnection openConnection(URL url) throws IOException {
      if (!url.getHost().equals("vendor.example")) {
        throw new UnknownHostException(url.getHost());
      }
      return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
    }
  }
}
