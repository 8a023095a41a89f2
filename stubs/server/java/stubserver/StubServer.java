// Part of the stand-in server (stubs/server) that replaces every backend the app calls, for the tests and the start command.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for every backend the app calls: HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80, one
 * Backend per service, chosen by the Host header (the JVM's hosts file maps each host to 127.0.0.1).
 */
public final class StubServer {
    /** The tenants' domains: each serves app., portal., oauth2. and om. hosts (AppListActivity, SellerButtonsActivity, BuilderUtils). */
    private static final String[] DOMAINS = {"vendor.example", "pharmacyclient.example", "cloudvendor.example",
            "svc-platform.example", "sampleportal.example"};
    private static final Map<String, List<Backend>> HOSTS = new HashMap<>();
    private static final String STOPPER_PROPERTY = "stubserver.stop";
    private static StubServer instance;

    static {
        register(new OauthBackend());
        register(new BuilderBackend());
        register(new PlacesBackend());
        register(new HistoryBackend());
        register(new IdentityBackend());
        register(new StoresBackend());
        register(new TokkBackend());
        register(new GamificationBackend());
        register(new NorvenoBackend());
        register(new SellerBackend());
        register(new PortalBackend());
        register(new PagesBackend());
        register(new AppApiBackend());
        register(new CatalogBackend());
        register(new OrderBackend());
    }

    private final List<Exchange> received = Collections.synchronizedList(new ArrayList<>());
    /** Tests' faults until the next reset: a request whose "host/path" contains the key gets that status (below 0: no answer, the connection drops). */
    private final Map<String, Integer> faults = Collections.synchronizedMap(new HashMap<>());
    /** Tests' holds until release(): a request whose "host/path" contains the text waits (at most 30 s) before it is answered. */
    private final List<String> held = Collections.synchronizedList(new ArrayList<>());
    private volatile CountDownLatch gate = new CountDownLatch(0);
    private HttpsServer https;
    private HttpServer http;
    private Runnable stopper;

    private StubServer() {
    }

    /** Several backends may share a host: they are asked in the order registered until one replies. */
    public static void register(Backend backend) {
        for (String h : backend.hosts()) HOSTS.computeIfAbsent(h, k -> new ArrayList<>()).add(backend);
    }

    /** A service's host in every tenant domain, e.g. family("app"): app.vendor.example, ..., demoapp.cloudvendor.example. */
    public static String[] family(String service) {
        String[] hosts = new String[DOMAINS.length + 1];
        for (int i = 0; i < DOMAINS.length; i++) hosts[i] = service + "." + DOMAINS[i];
        hosts[DOMAINS.length] = "demo" + service + ".cloudvendor.example";
        return hosts;
    }

    /** Folder of data.json, server.p12 and hosts: property stubserver.dir, or stubs/server under the working dir. */
    static String dir() {
        return System.getProperty("stubserver.dir", "stubs/server");
    }

    /**
     * Starts the server once; later calls return it. A copy of this class from another class loader
     * (Robolectric's sandboxes) that serves meanwhile is stopped, so this copy's state is the one served.
     */
    public static synchronized StubServer start() {
        if (instance != null && System.getProperties().get(STOPPER_PROPERTY) == instance.stopper) return instance;
        Object previous = System.getProperties().get(STOPPER_PROPERTY);
        if (previous instanceof Runnable) ((Runnable) previous).run();
        StubServer s = new StubServer();
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(dir() + "/server.p12")) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
        ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        for (HttpServer server : new HttpServer[]{s.https, s.http}) {
            server.createContext("/", s::dispatch);
            server.setExecutor(executor);
            server.start();
        }
        s.stopper = () -> {
            s.https.stop(0);
            s.http.stop(0);
            executor.shutdown();
        };
        System.getProperties().put(STOPPER_PROPERTY, s.stopper);
        State.reset();
        instance = s;
        return s;
    }

    /** Reloads the seed and forgets the requests received, the faults and the holds. */
    public void reset() {
        State.reset();
        received.clear();
        faults.clear();
        release();
    }

    /** From now until the next reset, requests whose "host/path" contains the text get the status; below 0 the connection drops unanswered. */
    public void fail(String text, int status) {
        faults.put(text, status);
    }

    /** Requests whose "host/path" contains the text wait until release(), as a slow network does; the server answers nothing else meanwhile. */
    public synchronized void hold(String text) {
        if (gate.getCount() == 0) gate = new CountDownLatch(1);
        held.add(text);
    }

    /** Lets the held requests be answered. */
    public synchronized void release() {
        held.clear();
        gate.countDown();
    }

    /** Requests received since the start or the last reset, oldest first. */
    public List<Exchange> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private void dispatch(HttpExchange http) throws IOException {
        String host = http.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        Exchange ex = new Exchange(http, host);
        received.add(ex);
        String line = host + ex.path();
        try {
            CountDownLatch wait = gate;
            if (new ArrayList<>(held).stream().anyMatch(line::contains)) wait.await(30, TimeUnit.SECONDS);
            for (Map.Entry<String, Integer> fault : new HashMap<>(faults).entrySet()) {
                if (!line.contains(fault.getKey())) continue;
                if (fault.getValue() < 0) return; // closed in finally, unanswered
                ex.reply(fault.getValue(), State.error("fault: " + line));
                break;
            }
            if (ex.status() == 0 && ex.path().endsWith(".png") && State.data().toString().contains(host + ex.path())) {
                ex.replyBytes(200, "image/png", png(ex.path()));
            }
            for (Backend backend : HOSTS.getOrDefault(host, Collections.emptyList())) {
                if (ex.status() == 0) backend.handle(ex);
            }
            if (ex.status() == 0) ex.reply(404, State.error("not found: " + host + ex.path()));
        } catch (RuntimeException e) {
            if (ex.status() == 0) ex.reply(500, State.error(e.toString()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            http.close();
        }
    }

    /** A small plain PNG, its colour taken from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(name.hashCode() & 0xffffff).getRGB();
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
