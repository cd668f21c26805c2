/*
 * Stand-in for the app's API server, which can't be had: a small working server on the JDK's
 * com.sun.net.httpserver (plain Java, no Android). R.string.server_url points the app at it
 * (http://localhost:8787/api/). It answers from the data files in stubs/server-data/:
 *
 *   config.json, news.json, version.json, upgrade.json   the data of config.get, news.get,
 *       version.check and upgrade.get ("{{server}}" in any data file becomes http://<request's Host>)
 *   packs/<id>/pack.<id>.json   one filter pack each, as the app reads it from the pack's zip, with
 *       the files it names (cover, .acv curves, blend layers), shop.json (the pack's shop fields)
 *       and before*.png / after*.png (the shop's before/after pairs)
 *   bundles.json   the shop's bundle items; their "packs" name pack ids
 *   any other file   served under /files/<its path in the data folder>
 *
 * GET shop.php lists the packs and bundles; a pack's binaryUrl (/api/pack.get?id=<id>, with
 * &mode=try or &mode=buy[&oid=] appended by the app) answers the pack's zip: pack.<id>.json plus the
 * files it names. A pack whose shop.json says "isFree":false goes out only with mode=try (if tryable) or
 * mode=buy with an oid; otherwise 403 and nothing of the pack. /api/pack_all.zip holds every pack the same way. The reports (POST actions.track,
 * ad.track, order.track, gmv.track, buynow.track) answer {"data":{"status":true}}; any other path under
 * /api/ answers error code 404 in the envelope.
 * Every request is recorded: received() in memory, one JSON line each on stdout and in
 * target/apiserver.log. The server never sends an unlock (frConfig, unConfig): those are purchase
 * checks of the app.
 *
 * Alone: java apiserver.ApiServer [port] [data folder]  (or -Dapiserver.port, -Dapiserver.data);
 * in-process: ApiServer.start() ... ApiServer.stop().
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ApiServer {

    public static final int DEFAULT_PORT = 8787;
    public static final String DEFAULT_DATA = "stubs/server-data";

    /** One request as the server received it: query and form fields in params; headers by lower-case name. */
    public static final class Received {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers = new LinkedHashMap<>();

        Received(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }

    /** The POSTs that report to the server; buynow.track is BuyNowWebInvoker's. */
    private static final Set<String> REPORTS = Set.of("actions.track", "ad.track", "order.track", "gmv.track", "buynow.track");
    private static final List<Received> RECEIVED = Collections.synchronizedList(new ArrayList<>());
    private static ApiServer running;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Path data;
    private final Path log = Paths.get(System.getProperty("apiserver.log", "target/apiserver.log"));

    private ApiServer(int port, Path data) throws IOException {
        this.data = data.toAbsolutePath().normalize();
        if (!Files.isDirectory(this.data)) {
            throw new FileNotFoundException("no server data folder: " + this.data);
        }
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on -Dapiserver.port (8787) with the data of -Dapiserver.data (stubs/server-data). */
    public static ApiServer start() throws IOException {
        return start(Integer.getInteger("apiserver.port", DEFAULT_PORT),
                Paths.get(System.getProperty("apiserver.data", DEFAULT_DATA)));
    }

    /** Stops a running server first; port 0 picks a free port (see getPort). */
    public static synchronized ApiServer start(int port, Path data) throws IOException {
        stop();
        running = new ApiServer(port, data);
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    /** A copy of the requests recorded so far, oldest first. */
    public static List<Received> received() {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED);
        }
    }

    public static void clearReceived() {
        RECEIVED.clear();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("apiserver.port", DEFAULT_PORT);
        Path data = Paths.get(args.length > 1 ? args[1] : System.getProperty("apiserver.data", DEFAULT_DATA));
        ApiServer server = start(port, data);
        System.out.println("API server on http://localhost:" + server.getPort() + "/api/ with data " + server.data);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0) {
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            record(ex, path, params);
            String host = ex.getRequestHeaders().getFirst("Host");
            String server = "http://" + (host != null ? host : "localhost:" + getPort());

            if (path.startsWith("/files/")) {
                Path file = data.resolve(path.substring("/files/".length())).normalize();
                if (!file.startsWith(data) || !Files.isRegularFile(file)) {
                    send(ex, 404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, contentType(file), Files.readAllBytes(file));
                }
                return;
            }
            String name = path.startsWith("/api/") ? path.substring("/api/".length()) : null;
            if (name == null) {
                send(ex, 404, "text/plain", ("unknown path " + path).getBytes(StandardCharsets.UTF_8));
            } else if (name.equals("config.get")) {
                sendData(ex, config(server));
            } else if (name.equals("news.get")) {
                sendData(ex, json(data.resolve("news.json"), server));
            } else if (name.equals("version.check")) {
                sendData(ex, json(data.resolve("version.json"), server));
            } else if (name.equals("upgrade.get")) {
                sendData(ex, json(data.resolve("upgrade.json"), server));
            } else if (name.equals("shop.php")) {
                sendData(ex, shop(server));
            } else if (name.equals("pack.get")) {
                String mode = params.get("mode");
                Path pack = packJson(params.get("id"));
                if (mode != null && !mode.equals("try") && !mode.equals("buy")) {
                    send(ex, 400, "text/plain", ("unknown mode " + mode).getBytes(StandardCharsets.UTF_8));
                } else if (pack == null) {
                    send(ex, 404, "text/plain", ("no pack " + params.get("id")).getBytes(StandardCharsets.UTF_8));
                } else if (!mayDownload(pack, mode, params.get("oid"))) {
                    send(ex, 403, "text/plain", ("pack " + params.get("id") + " is not free").getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/zip", zip(Collections.singletonList(pack)));
                }
            } else if (name.equals("pack_all.zip")) {
                send(ex, 200, "application/zip", zip(packJsons()));
            } else if (REPORTS.contains(name) && ex.getRequestMethod().equalsIgnoreCase("POST")) {
                JsonObject status = new JsonObject();
                status.addProperty("status", true);
                sendData(ex, status);
            } else {
                sendEnvelope(ex, null, 404, "unknown method " + name);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void record(HttpExchange ex, String path, Map<String, String> params) throws IOException {
        Received received = new Received(ex.getRequestMethod(), path, params);
        ex.getRequestHeaders().forEach((key, values) -> received.headers.put(key.toLowerCase(Locale.ROOT), values.get(0)));
        RECEIVED.add(received);
        String line = received + "\n";
        System.out.print(line);
        synchronized (RECEIVED) {
            if (log.getParent() != null) {
                Files.createDirectories(log.getParent());
            }
            Files.write(log, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }

    /** config.json without any unlock; shopUpdates.date is always there (the file's time if it gives none). */
    private JsonObject config(String server) throws IOException {
        Path file = data.resolve("config.json");
        JsonObject config = json(file, server).getAsJsonObject();
        config.remove("frConfig");
        config.remove("unConfig");
        if (!config.has("shopUpdates") || !config.get("shopUpdates").isJsonObject()) {
            config.add("shopUpdates", new JsonObject());
        }
        JsonObject shopUpdates = config.getAsJsonObject("shopUpdates");
        if (!shopUpdates.has("date") || shopUpdates.get("date").isJsonNull()) {
            shopUpdates.addProperty("date", Files.getLastModifiedTime(file).toMillis() / 1000);
        }
        return config;
    }

    /** FilterPacks: a "simple" item per pack folder, then the items of bundles.json. */
    private JsonObject shop(String server) throws IOException {
        JsonArray list = new JsonArray();
        for (Path packJson : packJsons()) {
            Path dir = packJson.getParent();
            JsonObject item = shopFields(packJson, server);
            JsonObject pack = pack(packJson, item, server);
            item.remove("fromDate");
            if (!item.has("type")) {
                item.addProperty("type", "simple");
            }
            item.add("name", pack.get("name"));
            item.add("coverUrl", pack.get("coverUrl"));
            JsonArray images = new JsonArray();
            List<Path> befores = listFiles(dir, "before");
            List<Path> afters = listFiles(dir, "after");
            for (int i = 0; i < Math.min(befores.size(), afters.size()); i++) {
                JsonObject pair = new JsonObject();
                pair.addProperty("before", fileUrl(server, befores.get(i)));
                pair.addProperty("after", fileUrl(server, afters.get(i)));
                images.add(pair);
            }
            item.add("images", images);
            JsonArray packs = new JsonArray();
            packs.add(pack);
            item.add("packs", packs);
            list.add(item);
        }
        Path bundles = data.resolve("bundles.json");
        if (Files.exists(bundles)) {
            for (JsonElement element : json(bundles, server).getAsJsonArray()) {
                JsonObject bundle = element.getAsJsonObject();
                JsonArray packs = new JsonArray();
                for (JsonElement id : bundle.getAsJsonArray("packs")) {
                    Path packJson = packJson(id.getAsString());
                    if (packJson == null) {
                        throw new FileNotFoundException("bundles.json names no pack " + id);
                    }
                    packs.add(pack(packJson, shopFields(packJson, server), server));
                }
                bundle.add("packs", packs);
                list.add(bundle);
            }
        }
        JsonObject filterPacks = new JsonObject();
        filterPacks.add("list", list);
        return filterPacks;
    }

    /** The pack folder's shop.json (its shop fields), or none. */
    private JsonObject shopFields(Path packJson, String server) throws IOException {
        Path shopJson = packJson.resolveSibling("shop.json");
        return Files.exists(shopJson) ? json(shopJson, server).getAsJsonObject() : new JsonObject();
    }

    /** FilterPacks.Pack of a pack folder; systemName and fromDate come from its shop fields. */
    private JsonObject pack(Path packJson, JsonObject shopFields, String server) throws IOException {
        JsonObject content = json(packJson, server).getAsJsonObject();
        String id = packId(packJson);
        JsonObject pack = new JsonObject();
        pack.addProperty("id", id);
        pack.add("name", content.get("name"));
        pack.add("systemName", shopFields.get("systemName"));
        pack.addProperty("price", "");
        pack.addProperty("countFilters", content.has("filters") ? content.getAsJsonArray("filters").size() : 0);
        pack.addProperty("coverUrl", fileUrl(server, packJson.resolveSibling(content.get("coverUrl").getAsString())));
        pack.addProperty("binaryUrl", server + "/api/pack.get?id=" + id);
        pack.add("fromDate", shopFields.get("fromDate"));
        pack.addProperty("isByed", false);
        pack.addProperty("isSynchronized", false);
        return pack;
    }

    /**
     * The server's own check: a pack that is not free goes out only as a trial (when tryable) or after a purchase
     * (mode=buy with the order id, which the app sends only then).
     */
    private boolean mayDownload(Path packJson, String mode, String orderId) throws IOException {
        JsonObject shop = shopFields(packJson, "");
        if (!shop.has("isFree") || shop.get("isFree").getAsBoolean()) {
            return true;
        }
        if ("try".equals(mode)) {
            return shop.has("isTryable") && shop.get("isTryable").getAsBoolean();
        }
        return "buy".equals(mode) && orderId != null && !orderId.isEmpty();
    }

    /** A zip with each pack's pack.<id>.json and the files it names (cover, acv, layer), flat. */
    private byte[] zip(List<Path> packJsons) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path packJson : packJsons) {
                JsonObject content = json(packJson, "").getAsJsonObject();
                Set<String> names = new LinkedHashSet<>();
                names.add(packJson.getFileName().toString());
                addName(names, content.get("coverUrl"));
                if (content.has("filters")) {
                    for (JsonElement filter : content.getAsJsonArray("filters")) {
                        for (JsonElement effect : filter.getAsJsonObject().getAsJsonArray("effects")) {
                            addName(names, effect.getAsJsonObject().get("acv"));
                            addName(names, effect.getAsJsonObject().get("layer"));
                        }
                    }
                }
                for (String name : names) {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(Files.readAllBytes(packJson.resolveSibling(name)));
                    zip.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }

    private static void addName(Set<String> names, JsonElement name) {
        if (name != null && !name.isJsonNull() && !name.getAsString().isEmpty()) {
            names.add(name.getAsString());
        }
    }

    /** The pack.<id>.json of every folder under packs/, by folder name. */
    private List<Path> packJsons() throws IOException {
        List<Path> result = new ArrayList<>();
        Path packs = data.resolve("packs");
        if (Files.isDirectory(packs)) {
            for (Path dir : listFiles(packs, "")) {
                for (Path file : listFiles(dir, "pack.")) {
                    if (file.getFileName().toString().endsWith(".json")) {
                        result.add(file);
                    }
                }
            }
        }
        return result;
    }

    private Path packJson(String id) throws IOException {
        for (Path packJson : packJsons()) {
            if (packId(packJson).equals(id)) {
                return packJson;
            }
        }
        return null;
    }

    private static String packId(Path packJson) {
        String name = packJson.getFileName().toString();
        return name.substring("pack.".length(), name.length() - ".json".length());
    }

    private static List<Path> listFiles(Path dir, String prefix) throws IOException {
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(f -> f.getFileName().toString().startsWith(prefix)).sorted().collect(Collectors.toList());
        }
    }

    private String fileUrl(String server, Path file) {
        return server + "/files/" + data.relativize(file.toAbsolutePath().normalize()).toString().replace('\\', '/');
    }

    private static JsonElement json(Path file, String server) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{{server}}", server));
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String contentType(Path file) {
        String name = file.getFileName().toString().toLowerCase();
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }

    private static void sendData(HttpExchange ex, JsonElement data) throws IOException {
        sendEnvelope(ex, data, 0, "");
    }

    /** {"data":...,"error":{"code","message"}} with HTTP 200, as BaseInvoker reads it. */
    private static void sendEnvelope(HttpExchange ex, JsonElement data, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject envelope = new JsonObject();
        envelope.add("data", data);
        envelope.add("error", error);
        send(ex, 200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the whole body with its Content-Length, which FilterStorage's download reads. */
    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
