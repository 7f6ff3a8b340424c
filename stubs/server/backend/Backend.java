// Stand-in for the app's backend, which can't be had: one HTTPS server on 127.0.0.1:443 answering
// for every host the app names (stubs/server/hosts maps them here, stubs/server/stub.p12 holds a
// key with all of them as SANs). Its data comes from stubs/server/data.json (see Data), its live
// state (tokens, credit, transactions) is kept in State, and each area of the app registers its
// routes from its own file (see AREAS).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    /**
     * One entry per area; adding an area is adding its register method here. Areas that share a
     * path (GetInvoce, PayInvoice) each answer their own services and hand on the others (null).
     */
    private static final List<Consumer<Backend>> AREAS = List.of(
            CoreRoutes::register,
            AirChargeRoutes::register,
            MobileBillsRoutes::register,
            InternetRoutes::register,
            CardsRoutes::register,
            FinancialRoutes::register,
            DonationsOffersRoutes::register,
            SellerReportsRoutes::register,
            UtilitiesRoutes::register);

    public interface Handler { Object handle(Req r) throws Exception; }

    /** A non-JSON answer (file downloads). */
    public static final class Raw {
        final String type;
        final byte[] bytes;
        public Raw(String type, byte[] bytes) { this.type = type; this.bytes = bytes; }
    }

    private static final class Route {
        final String[]  segs;      // lower-case literals, null where a {param} stands
        final String[]  names;
        final Handler   handler;
        final int       literals;
        Route(String[] segs, String[] names, Handler handler, int literals) {
            this.segs = segs; this.names = names; this.handler = handler; this.literals = literals;
        }
    }

    static final Gson       GSON    = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static Backend  running;

    private final HttpsServer   server;
    private final List<Route>   routes = new CopyOnWriteArrayList<>();   // a test may add one while serving

    /** Starts the one server of this JVM (or returns it); state is loaded on the first start. */
    public static synchronized Backend start() {
        if (running == null) {
            try {
                State.reset();
                running = new Backend();
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in failed to start", e);
            }
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /** Reloads data.json and forgets issued tokens and recorded transactions. */
    public static void reset() {
        State.reset();
    }

    private Backend() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server/stub.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        for (Consumer<Backend> area : AREAS) area.accept(this);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::serve);
        // Daemon threads, so a test JVM that never calls stop() still exits: the server's own
        // dispatcher thread takes its daemon flag from the thread that starts it.
        server.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "backend")));
        Thread starter = daemon(server::start, "backend-start");
        starter.start();
        starter.join();
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    /** Registers a route, whatever the method: "/api/X/Y", or with trailing {params}. */
    public void on(String pattern, Handler handler) {
        String[] parts = segments(pattern);
        String[] segs  = new String[parts.length];
        String[] names = new String[parts.length];
        int literals = 0;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].startsWith("{")) {
                names[i] = parts[i].substring(1, parts[i].length() - 1);
            } else {
                segs[i] = parts[i].toLowerCase();
                literals++;
            }
        }
        routes.add(new Route(segs, names, handler, literals));
    }

    // "//api/x/" and "/api/x" are the same path.
    private static String[] segments(String path) {
        String p = path.replaceAll("/{2,}", "/").replaceAll("^/|/$", "");
        String[] segs = p.isEmpty() ? new String[0] : p.split("/");
        for (int i = 0; i < segs.length; i++) segs[i] = URLDecoder.decode(segs[i].replace("+", "%2B"), StandardCharsets.UTF_8);
        return segs;
    }

    private void serve(HttpExchange ex) {
        // Read off the raw text: URI would take the "api" of "//api/..." for a host name.
        String  uri    = ex.getRequestURI().toString();
        String  path   = uri.replaceAll("\\?.*", "");
        String  query  = uri.contains("?") ? uri.substring(uri.indexOf('?') + 1) : null;
        int     status = 200;
        String  type   = "application/json; charset=utf-8";
        byte[]  out;
        try {
            // The most specific route answers; one that returns null leaves the request to the
            // next, so areas can share a path (each taking its own services).
            String[]    got     = segments(path);
            List<Route> matched = new ArrayList<>();
            for (Route r : routes) if (match(r, got) != null) matched.add(r);
            matched.sort((a, b) -> b.literals - a.literals);
            Object answer = null;
            Req    req    = null;
            for (Route r : matched) {
                if (req == null) req = new Req(ex, path, query, match(r, got));
                else req.pathParams(match(r, got));
                // One request at a time against the shared state.
                synchronized (State.class) {
                    answer = r.handler.handle(req);
                }
                if (answer != null) break;
            }
            if (answer == null) {
                status = 404;
                answer = map("Response", "Error", "Message", "Not found");
            }
            if (answer instanceof Raw) {
                type = ((Raw) answer).type;
                out  = ((Raw) answer).bytes;
            } else {
                out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = GSON.toJson(map("Response", "Error", "Message", e.toString())).getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("[backend] " + ex.getRequestMethod() + " " + uri + " -> " + status);
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    // Literal segments must match (any case); a {param} takes one segment, the last one takes the
    // rest, and a missing one is "".
    private static Map<String, String> match(Route r, String[] got) {
        if (got.length > r.segs.length && r.segs.length > 0 && r.segs[r.segs.length - 1] != null) return null;
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < r.segs.length; i++) {
            if (r.segs[i] != null) {
                if (i >= got.length || !r.segs[i].equals(got[i].toLowerCase())) return null;
            } else if (i == r.segs.length - 1) {
                params.put(r.names[i], i < got.length ? String.join("/", Arrays.copyOfRange(got, i, got.length)) : "");
            } else {
                params.put(r.names[i], i < got.length ? got[i] : "");
            }
        }
        return params;
    }

    /** A JSON object in the order given: map("Response", "Success", "Message", "Done"). */
    /** The error form the app's screens read: {"Response":"Error","Message":...}. */
    public static Map<String, Object> error(String message) {
        return map("Response", "Error", "Message", message);
    }

    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }
}
