package com.melderio.backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.scheduler.CancelableScheduler;
import com.google.gson.JsonObject;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpMethod;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * The stand-in backend: REST and socket.io on one port (netty-socketio, engine.io protocol 3), an in-memory
 * {@link Store} loaded from seed.json, JWT auth ({@link Jwt}), file uploads, and the feature {@link Area}s.
 * <pre>
 * Backend b = Backend.start(0);          // any free port; b.baseUrl() is "http://127.0.0.1:PORT/"
 * ...
 * b.stop();                              // releases the port at once
 * </pre>
 * Command line: {@code java com.melderio.backend.Backend [port [seed.json]]} (port 8080 by default).
 * System properties: backend.log=true logs one line per request to stderr; backend.host (default 127.0.0.1);
 * backend.seed=path overrides the default seed.
 */
public final class Backend {

    /** The feature areas, registered at every start. Each feature adds its one line here (alphabetical). */
    static List<Area> areas() {
        List<Area> areas = new ArrayList<>();
        areas.add(new AssignmentTestArea());
        areas.add(new AttendanceFeeArea());
        areas.add(new BatchArea());
        areas.add(new ChatDoubtArea());
        areas.add(new HomeArea());
        areas.add(new InstituteArea());
        areas.add(new LiveClassArea());
        areas.add(new LoginArea());
        areas.add(new MaterialArea());
        areas.add(new StudentClassArea());
        areas.add(new StudentParentArea());
        areas.add(new StudentStoreArea());
        return areas;
    }

    private static final boolean LOG = Boolean.getBoolean("backend.log");

    private final Router router = new Router();
    private final Store store;
    private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    private final Path uploadDir;
    private SocketIOServer server;
    private Initializer initializer;
    private Sockets sockets;
    private Channel serverChannel;
    private String host;
    private int port;

    private Backend(Store store) throws IOException {
        this.store = store;
        this.uploadDir = Files.createTempDirectory("backend-uploads");
    }

    /** Starts on a port (0 = any free one) with the default seed and all areas. */
    public static Backend start(int port) {
        return start(port, (Path) null);
    }

    /** Starts on a port (0 = any free one) with the given seed file (null = the default seed) and all areas. */
    public static Backend start(int port, Path seedFile) {
        Store store = new Store();
        try {
            store.loadJson(seedFile != null ? Files.readString(seedFile, StandardCharsets.UTF_8) : defaultSeed());
            Backend b = new Backend(store);
            b.listen(port);
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Seed: -Dbackend.seed=path, else the class-path resource com/melderio/backend/seed.json, else stubs/backend/seed.json. */
    static String defaultSeed() throws IOException {
        String prop = System.getProperty("backend.seed");
        if (prop != null && !prop.isBlank()) {
            return Files.readString(Path.of(prop), StandardCharsets.UTF_8);
        }
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        for (Path p : List.of(Path.of("stubs/backend/seed.json"), Path.of("seed.json"))) {
            if (Files.isRegularFile(p)) {
                return Files.readString(p, StandardCharsets.UTF_8);
            }
        }
        throw new IOException("seed.json not found (class path com/melderio/backend/seed.json, "
                + "stubs/backend/seed.json, or -Dbackend.seed=path)");
    }

    private void listen(int wantedPort) {
        host = System.getProperty("backend.host", "127.0.0.1");
        Configuration c = new Configuration();
        c.setHostname(host);
        c.setPort(wantedPort);
        c.setBossThreads(1);
        c.setWorkerThreads(4);
        c.setHttpCompression(false);
        c.setMaxHttpContentLength(64 * 1024 * 1024);
        c.setMaxFramePayloadLength(16 * 1024 * 1024);
        c.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(c);
        try {
            // the pipeline factory made by the constructor is replaced: stop its (not yet started) timer
            Object replaced = hidden(server, SocketIOServer.class, "pipelineFactory");
            ((CancelableScheduler) hidden(replaced, SocketIOChannelInitializer.class, "scheduler")).shutdown();
        } catch (ReflectiveOperationException | RuntimeException e) {
            // only a leak warning at garbage collection
        }
        initializer = new Initializer(new RestHandler(this));
        server.setPipelineFactory(initializer);
        sockets = new Sockets(this, server);
        for (Area area : areas()) {
            area.register(this);
        }
        ChannelFuture bound = (ChannelFuture) server.startAsync();
        bound.awaitUninterruptibly();
        if (!bound.isSuccess()) {
            shutdownServer();
            deleteUploads();
            throw new IllegalStateException("backend cannot listen on " + host + ":" + wantedPort, bound.cause());
        }
        serverChannel = bound.channel();
        port = ((InetSocketAddress) serverChannel.localAddress()).getPort();
    }

    /** Stops the server: the port is free when this returns. Safe to call twice. */
    public synchronized void stop() {
        if (server == null) {
            return;
        }
        if (serverChannel != null) {
            serverChannel.close().syncUninterruptibly();
        }
        shutdownServer();
        server = null;
        deleteUploads();
    }

    /** netty-socketio's stop() waits 2 s of quiet time per event-loop group; shut the groups down without it. */
    private void shutdownServer() {
        try {
            List<EventLoopGroup> groups = new ArrayList<>();
            for (String name : new String[]{"bossGroup", "workerGroup"}) {
                groups.add((EventLoopGroup) hidden(server, SocketIOServer.class, name));
            }
            for (EventLoopGroup g : groups) {
                if (g != null) {
                    g.shutdownGracefully(0, 2, TimeUnit.SECONDS);
                }
            }
            for (EventLoopGroup g : groups) {
                if (g != null) {
                    g.terminationFuture().awaitUninterruptibly(3, TimeUnit.SECONDS);
                }
            }
            initializer.stop();
        } catch (ReflectiveOperationException | RuntimeException e) {
            server.stop();
        }
    }

    /** A private field of netty-socketio 1.7.19 (its stop() is too slow for tests; see shutdownServer). */
    private static Object hidden(Object target, Class<?> owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private void deleteUploads() {
        try (Stream<Path> files = Files.walk(uploadDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            // a temp directory: never mind
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = args.length > 1 ? Path.of(args[1]) : null;
        Backend b = start(port, seed);
        Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
        System.out.println("Backend running at " + b.baseUrl() + " (REST and socket.io)");
    }

    // ---- what areas use -------------------------------------------------------------------------------

    public Router router() {
        return router;
    }

    public void get(String path, Router.Handler handler) {
        router.add("GET", path, handler);
    }

    public void post(String path, Router.Handler handler) {
        router.add("POST", path, handler);
    }

    public void put(String path, Router.Handler handler) {
        router.add("PUT", path, handler);
    }

    public void patch(String path, Router.Handler handler) {
        router.add("PATCH", path, handler);
    }

    public void delete(String path, Router.Handler handler) {
        router.add("DELETE", path, handler);
    }

    public Store store() {
        return store;
    }

    public Sockets sockets() {
        return sockets;
    }

    /** The netty-socketio server (add listeners, rooms, ...). */
    public SocketIOServer socket() {
        return server;
    }

    public int port() {
        return port;
    }

    /** "http://127.0.0.1:PORT/": the app's base URL setting for REST, uploads and socket.io. */
    public String baseUrl() {
        String h = host.equals("0.0.0.0") || host.equals("::") ? "127.0.0.1" : host;
        return "http://" + h + ":" + port + "/";
    }

    /** The user document for a token, or null if the token is missing, invalid, or its user is gone. */
    public JsonObject userForToken(String token) {
        JsonObject claims = Jwt.verify(token);
        return claims == null ? null : store.findById("users", Json.str(claims, "_id"));
    }

    /** Marks a payment order paid. Only tests call this: nothing in the backend itself does. */
    public void markOrderPaid(String orderId) {
        paidOrders.add(orderId);
    }

    /** Whether a test marked this order paid; every other order counts as unpaid. */
    public boolean isOrderPaid(String orderId) {
        return orderId != null && paidOrders.contains(orderId);
    }

    // ---- files ----------------------------------------------------------------------------------------

    /** Keeps an uploaded file; returns its relative path "uploads/&lt;id&gt;-&lt;name&gt;" (served by GET). */
    public String storeFile(String originalName, byte[] data) {
        String name = originalName == null || originalName.isBlank() ? "file" : originalName;
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1)
                .replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.isEmpty() || name.matches("\\.+")) {
            name = "file";
        }
        String stored = Store.newId() + "-" + name;
        try {
            Files.write(uploadDir.resolve(stored), data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return "uploads/" + stored;
    }

    /** Keeps an uploaded file of a request; returns its relative path. */
    public String storeFile(Request.Upload upload) {
        return storeFile(upload.filename(), upload.data());
    }

    /** The absolute URL of a stored file's relative path. */
    public String fileUrl(String relativePath) {
        return baseUrl() + relativePath;
    }

    /** The bytes of a stored file ("uploads/..." or "/uploads/..."), or null. */
    public byte[] readFile(String relativePath) {
        String p = relativePath.replaceFirst("^/+", "");
        if (!p.startsWith("uploads/")) {
            return null;
        }
        Path file = uploadDir.resolve(p.substring("uploads/".length())).normalize();
        if (!file.startsWith(uploadDir)) {
            return null;
        }
        try {
            if (Files.isRegularFile(file)) {
                return Files.readAllBytes(file);
            }
            // Else the placeholder art that ships with the replacement (stubs/backend/uploads).
            try (InputStream in = Backend.class.getResourceAsStream("uploads/" + uploadDir.relativize(file))) {
                return in == null ? null : in.readAllBytes();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static final Map<String, String> TYPES = Map.ofEntries(
            Map.entry("jpg", "image/jpeg"), Map.entry("jpeg", "image/jpeg"), Map.entry("png", "image/png"),
            Map.entry("gif", "image/gif"), Map.entry("webp", "image/webp"), Map.entry("pdf", "application/pdf"),
            Map.entry("mp4", "video/mp4"), Map.entry("mp3", "audio/mpeg"), Map.entry("m4a", "audio/mp4"),
            Map.entry("txt", "text/plain"), Map.entry("json", "application/json"), Map.entry("zip", "application/zip"),
            Map.entry("doc", "application/msword"),
            Map.entry("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
            Map.entry("xls", "application/vnd.ms-excel"),
            Map.entry("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
            Map.entry("ppt", "application/vnd.ms-powerpoint"),
            Map.entry("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"));

    static String contentType(String name) {
        int dot = name.lastIndexOf('.');
        String t = dot < 0 ? null : TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        if (t == null) {
            t = URLConnection.guessContentTypeFromName(name);
        }
        return t == null ? "application/octet-stream" : t;
    }

    // ---- request handling -----------------------------------------------------------------------------

    Response handle(FullHttpRequest http) {
        long started = System.nanoTime();
        Response res;
        try {
            String rawPath = http.uri().split("[?#]", 2)[0];
            if (http.method().equals(HttpMethod.GET) && rawPath.replaceFirst("^/+", "/").startsWith("/uploads/")) {
                String path = new io.netty.handler.codec.http.QueryStringDecoder(http.uri()).path();
                byte[] data = readFile(path);
                res = data == null ? Response.error(404, "not found") : Response.bytes(contentType(path), data);
            } else {
                Request req = new Request(this, http);
                Router.Match m = router.match(http.method().name(), rawPath);
                if (m == null) {
                    res = Response.error(404, "not found");
                } else {
                    req.setPathParams(m.params());
                    res = Response.from(m.handler().handle(req));
                }
            }
        } catch (ApiError e) {
            res = Response.error(e.status(), e.getMessage());
        } catch (Exception | AssertionError e) {
            System.err.println("backend: " + http.method() + " " + http.uri() + " failed:");
            e.printStackTrace();
            res = Response.error(500, String.valueOf(e));
        }
        log(http.method() + " " + http.uri() + " -> " + res.status + " ("
                + (System.nanoTime() - started) / 1_000_000 + " ms)");
        return res;
    }

    void log(String line) {
        if (LOG) {
            System.err.println("backend: " + line);
        }
    }

    /** netty-socketio's pipeline plus the REST handler in front of its authorize handler. */
    private static final class Initializer extends SocketIOChannelInitializer {
        private final RestHandler rest;

        Initializer(RestHandler rest) {
            this.rest = rest;
        }

        @Override
        protected void addSocketioHandlers(ChannelPipeline pipeline) {
            super.addSocketioHandlers(pipeline);
            pipeline.addBefore(AUTHORIZE_HANDLER, "backendRest", rest);
        }
    }
}
