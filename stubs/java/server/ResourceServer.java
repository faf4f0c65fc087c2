/*
 * Stand-in for the resource server http://resource.example/, which cannot be had: a small local
 * HTTP server that serves the files of a folder (the story list tbzdogjason/index3.json and the
 * audio files it names). Nothing is answered from code: a path the folder has no file for is a 404.
 * The app's URLs stay as written: point the JVM's proxy (http.proxyHost/http.proxyPort) at it.
 * Start: java -cp target/classes server.ResourceServer PORT FOLDER
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ResourceServer {
    private final HttpServer server;
    private final File folder;

    private ResourceServer(int port, File folder) throws IOException {
        this.folder = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Serves folder on localhost; port 0 takes a free port (see getPort).
     */
    public static ResourceServer start(int port, File folder) throws IOException {
        return new ResourceServer(port, folder);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = inFolder(path);
        if (!"GET".equals(exchange.getRequestMethod()) || file == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The folder's file for path, or null when the folder has none.
     */
    private File inFolder(String path) throws IOException {
        File file = new File(folder, path).getCanonicalFile();
        if (!file.getPath().startsWith(folder.getPath() + File.separator) || !file.isFile()) {
            return null;
        }
        return file;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: ResourceServer PORT FOLDER");
            System.exit(2);
        }
        ResourceServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("serving " + server.folder + " on 127.0.0.1:" + server.getPort());
    }
}
