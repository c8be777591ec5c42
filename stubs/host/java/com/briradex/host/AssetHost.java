package com.briradex.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's asset host (static.app-assets.example, port 443) and the game server's
 * picture upload (live2.sfs-host.example, port 8443), both HTTPS on 127.0.0.1; stubs/hosts points
 * the names here and the run trusts the certificate of stubs/asset-host.p12, the key store used
 * here. GET /game-open/... serves the files of a temporary copy of stubs/asset-host (404 when
 * there is none); POST /BlueBox/SFS2XFileUpload stores the multipart part "file" in that folder.
 * Started once per JVM; the folder's path is the system property "assetHost.dir".
 */
public final class AssetHost {
    private static final Pattern FILE_PART = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"");

    private AssetHost() {
    }

    public static synchronized Path start() {
        if (System.getProperty("assetHost.dir") != null) return Paths.get(System.getProperty("assetHost.dir"));
        try {
            Path store = Paths.get(System.getProperty("javax.net.ssl.trustStore"));
            Path folder = Files.createTempDirectory("asset-host");
            copy(store.resolveSibling("asset-host"), folder);
            KeyStore keys = KeyStore.getInstance("PKCS12");
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            try (InputStream in = Files.newInputStream(store)) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpsServer assets = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            assets.setHttpsConfigurator(new HttpsConfigurator(ssl));
            assets.createContext("/game-open/", exchange -> {
                Path file = folder.resolve(exchange.getRequestURI().getPath().replaceAll("/+", "/").substring("/game-open/".length())).normalize();
                if (file.startsWith(folder) && Files.isRegularFile(file)) {
                    answer(exchange, 200, Files.readAllBytes(file));
                } else {
                    answer(exchange, 404, "404 Not Found".getBytes(StandardCharsets.US_ASCII));
                }
            });
            assets.start();

            HttpsServer uploads = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8443), 0);
            uploads.setHttpsConfigurator(new HttpsConfigurator(ssl));
            uploads.createContext("/BlueBox/SFS2XFileUpload", exchange -> {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
                String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                int code = 400;
                for (String part : body.split(Pattern.quote("--" + type.replaceAll(".*boundary=([^;]+).*", "$1")))) {
                    Matcher name = FILE_PART.matcher(part);
                    int start = part.indexOf("\r\n\r\n");
                    if (name.find() && start > 0) {
                        Files.write(folder.resolve(Paths.get(name.group(1)).getFileName()),
                                part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                        code = 200;
                    }
                }
                answer(exchange, code, new byte[0]);
            });
            uploads.start();

            System.setProperty("assetHost.dir", folder.toString());
            return folder;
        } catch (Exception e) {
            throw new IllegalStateException("asset host stand-in", e);
        }
    }

    /** Copies the files below one folder into another, replacing those of the same name. */
    static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (!Files.isRegularFile(p)) continue;
                Files.createDirectories(to.resolve(from.relativize(p).toString()).getParent());
                Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
