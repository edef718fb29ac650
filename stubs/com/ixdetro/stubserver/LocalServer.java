/*
 * Local stand-in for the app's server (api4/..., android/..., uploads/...) and for the analytics
 * server (sdk/v2/...), so runs and tests need no outside host. It is not the real server: it
 * serves the small catalogue in stubs/data, keeps users, purchases and analytics in memory, and
 * its purchase check answers unpaid unless test code has added the purchase with
 * addVerifiedPurchase.
 */
package com.ixdetro.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LocalServer {

    /** Overrides the data folder; the default is stubs/data under the working directory. */
    public static final String DATA_DIR_PROPERTY = "transurfing.server.data";

    private static final String EPUB_TOKEN_KEY = "YOUR_SECRET_KEY_";
    private static final String CHAPTER_TOKEN_KEY = "YOUR_16_CHAR_KEY";
    private static final long TOKEN_MAX_AGE_SECONDS = 24 * 60 * 60;
    private static final int OWNS_TEXT = 1;
    private static final int OWNS_AUDIO = 2;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final File dataDir;
    private final JsonObject catalogue;
    private final Map<Integer, JsonObject> books = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> tracks = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> tempUserByUdid = new HashMap<>();
    private final Map<String, String> verifiedPurchases = new HashMap<>();
    private final Map<String, List<String>> analytics = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    private static class User {
        final String hash = UUID.randomUUID().toString().replace("-", "");
        String email;
        String passwordMd5;
        /** book id -> OWNS_TEXT and/or OWNS_AUDIO */
        final Map<Integer, Integer> owned = new TreeMap<>();
    }

    private static class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private LocalServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        try (Reader reader = new InputStreamReader(
                Files.newInputStream(new File(dataDir, "catalogue.json").toPath()), StandardCharsets.UTF_8)) {
            catalogue = gson.fromJson(reader, JsonObject.class);
        }
        for (JsonElement element : catalogue.getAsJsonArray("books")) {
            JsonObject book = element.getAsJsonObject();
            books.put(book.get("id").getAsInt(), book);
            JsonObject audio = book.getAsJsonObject("audio");
            if (audio != null) {
                for (JsonElement track : audio.getAsJsonArray("tracks")) {
                    tracks.put(track.getAsJsonObject().get("id").getAsInt(), track.getAsJsonObject());
                }
            }
        }
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static LocalServer start(int port) throws IOException {
        LocalServer localServer = new LocalServer(new File(System.getProperty(DATA_DIR_PROPERTY, "stubs/data")));
        localServer.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        localServer.executor = Executors.newCachedThreadPool();
        localServer.server.setExecutor(localServer.executor);
        localServer.server.createContext("/", localServer::handle);
        localServer.server.start();
        return localServer;
    }

    /** http://127.0.0.1:port, the value for the transurfing.server system property. */
    public String getBaseAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Adds a Play purchase (its purchase token and product id) to the server's record of verified
     * purchases. The record starts empty; only test code calls this.
     */
    public synchronized void addVerifiedPurchase(String purchaseToken, String sku) {
        verifiedPurchases.put(purchaseToken, sku);
    }

    /** The JSON bodies received at sdk/v2/&lt;endpoint&gt; ("init", "update-profile", "session"), oldest first. */
    public synchronized List<String> getAnalyticsBodies(String endpoint) {
        List<String> bodies = analytics.get(endpoint);
        return bodies == null ? new ArrayList<String>() : new ArrayList<>(bodies);
    }

    public static void main(String[] args) throws IOException {
        LocalServer localServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(localServer.getBaseAddress());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> params = parseParams(exchange.getRequestURI().getRawQuery(), false);
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseParams(body, true));
            }
            if (path.startsWith("/uploads/")) {
                sendFile(exchange, new File(dataDir, path.substring(1)), "image/png");
                return;
            }
            if (path.startsWith("/sdk/v2/")) {
                sendJson(exchange, analytics(path.substring("/sdk/v2/".length()), params, body));
                return;
            }
            switch (path) {
                case "/api4/data":
                    sendJson(exchange, mainData());
                    break;
                case "/api4/getbookdata":
                    sendJson(exchange, bookData(params));
                    break;
                case "/api4/getrecommendations":
                    sendJson(exchange, recommendations(params));
                    break;
                case "/api4/time":
                    JsonObject time = new JsonObject();
                    time.addProperty("timestamp", now());
                    sendJson(exchange, time);
                    break;
                case "/api4/checkUDID":
                    String udid = value(params, "UDID");
                    sendJson(exchange, status("success", "udid", udid.isEmpty() ? UUID.randomUUID().toString() : udid));
                    break;
                case "/api4/registertemp":
                    sendJson(exchange, registerTemp(params));
                    break;
                case "/api4/register":
                    sendJson(exchange, register(params));
                    break;
                case "/api4/login":
                    sendJson(exchange, login(params));
                    break;
                case "/api4/restorepassword":
                    sendJson(exchange, restorePassword(params));
                    break;
                case "/api4/epub":
                    JsonObject book = books.get(decodeToken(value(params, "id_book"), EPUB_TOKEN_KEY));
                    if (book == null || !book.has("text")) {
                        throw new HttpError(404, "no such book");
                    }
                    sendFile(exchange, new File(dataDir, book.getAsJsonObject("text").get("file").getAsString()),
                            "application/epub+zip");
                    break;
                case "/api4/chapter":
                    JsonObject track = tracks.get(decodeToken(value(params, "id"), CHAPTER_TOKEN_KEY));
                    if (track == null || !track.has("file")) {
                        throw new HttpError(404, "no such track");
                    }
                    sendFile(exchange, new File(dataDir, track.get("file").getAsString()), "audio/mpeg");
                    break;
                case "/api4/audio":
                    sendJson(exchange, trackList(params));
                    break;
                case "/api4/beforePurchase":
                    sendJson(exchange, beforePurchase(params));
                    break;
                case "/api4/restore":
                    sendJson(exchange, restore(params));
                    break;
                case "/android/GetPurchasesProducts":
                    sendJson(exchange, purchaseState(params));
                    break;
                case "/android/verifyandroidbilling":
                    sendJson(exchange, verifyBilling(params));
                    break;
                default:
                    throw new HttpError(404, "unknown path " + path);
            }
        } catch (HttpError e) {
            sendBytes(exchange, e.status, "text/plain; charset=utf-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            sendBytes(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    // ---- catalogue ----

    private JsonObject mainData() {
        JsonArray bookList = new JsonArray();
        JsonArray sort = new JsonArray();
        for (JsonObject book : books.values()) {
            int id = book.get("id").getAsInt();
            JsonObject text = book.getAsJsonObject("text");
            JsonObject audio = book.getAsJsonObject("audio");
            JsonObject item = new JsonObject();
            item.addProperty("id_book", id);
            item.addProperty("name_book", book.get("name").getAsString());
            item.addProperty("id_author", joinIds(book.getAsJsonArray("authors")));
            item.addProperty("id_category", joinIds(book.getAsJsonArray("categories")));
            item.addProperty("id_publisher", book.get("publisher").getAsInt());
            item.addProperty("formatted_price_book", field(text, "price"));
            item.addProperty("formatted_price_action_book", field(text, "action_price"));
            item.addProperty("formatted_price_audio", field(audio, "price"));
            item.addProperty("formatted_price_action_audio", field(audio, "action_price"));
            item.addProperty("count_page", book.get("pages").getAsInt());
            item.addProperty("purchase_enabled", isFree(book, text) || text == null ? 0 : 1);
            item.addProperty("audio_purchase_enabled", isFree(book, audio) || audio == null ? 0 : 1);
            item.addProperty("url_img", "uploads/covers/" + id + ".png");
            long seconds = 0;
            long size = 0;
            if (audio != null) {
                for (JsonElement element : audio.getAsJsonArray("tracks")) {
                    JsonObject track = element.getAsJsonObject();
                    if (track.has("file")) {
                        seconds += toSeconds(track.get("duration").getAsString());
                        size += new File(dataDir, track.get("file").getAsString()).length();
                    }
                }
            }
            item.addProperty("audio_duration", audio == null ? "" : formatSeconds(seconds));
            item.addProperty("action", book.get("action").getAsInt());
            item.addProperty("book_type", text != null && audio != null ? 2 : audio != null ? 1 : 0);
            item.addProperty("audio_size", size);
            item.addProperty("show_in_my_book", book.get("show_in_my_book").getAsInt());
            item.addProperty("audio_show_in_my_book", book.get("show_in_my_book").getAsInt());
            item.addProperty("in_app_p_key", field(text, "key"));
            item.addProperty("in_app_p_key_audio", field(audio, "key"));
            bookList.add(item);
            JsonObject sortItem = new JsonObject();
            sortItem.addProperty("id_book", id);
            sortItem.addProperty("sort", book.get("sort").getAsInt());
            sort.add(sortItem);
        }
        JsonObject data = new JsonObject();
        data.add("list_books", added(bookList));
        data.add("list_author", added(rename(catalogue.getAsJsonArray("authors"), "id", "id_author", "name", "name_author")));
        data.add("list_categories", added(rename(catalogue.getAsJsonArray("categories"),
                "id", "id_category", "name", "name_category", "sort", "sort")));
        data.add("list_publisher", added(rename(catalogue.getAsJsonArray("publishers"),
                "id", "id_publisher", "name", "name_publisher")));
        JsonArray collections = new JsonArray();
        for (JsonElement element : catalogue.getAsJsonArray("collections")) {
            JsonObject collection = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("id", collection.get("id"));
            item.add("name", collection.get("name"));
            item.add("date", collection.get("date"));
            item.add("created", collection.get("created"));
            item.addProperty("books", joinIds(collection.getAsJsonArray("books")));
            item.add("pos_in_library", collection.get("pos"));
            collections.add(item);
        }
        data.add("selection", added(collections));
        data.add("list_ban", added(rename(catalogue.getAsJsonArray("sliders"),
                "id", "id", "image", "url_img", "jump", "jump", "sort", "sort", "jump_type", "jump_type")));
        data.add("sort", sort);
        data.addProperty("date", now());
        return data;
    }

    private JsonObject bookData(Map<String, String> params) {
        JsonObject book = books.get(toInt(value(params, "id_book")));
        if (book == null) {
            return status("error", "error", "Book not found");
        }
        JsonObject data = new JsonObject();
        data.add("id_book", book.get("id"));
        data.add("name_book", book.get("name"));
        data.add("description", book.get("description"));
        JsonObject answer = status("success", null, null);
        answer.add("data", data);
        return answer;
    }

    private JsonObject recommendations(Map<String, String> params) {
        JsonArray list = new JsonArray();
        for (JsonElement element : catalogue.getAsJsonArray("recommendations")) {
            JsonObject app = element.getAsJsonObject();
            if (app.get("app_id").getAsString().equals(value(params, "app_id"))) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", app.get("id").getAsString());
            item.add("url_img", app.get("image"));
            item.add("url_large_img", app.get("large_image"));
            item.add("url_android", app.get("url_android"));
            item.add("url_link", app.get("url_android"));
            item.addProperty("transition_app", "0");
            list.add(item);
        }
        JsonObject answer = added(list);
        answer.addProperty("period", "0");
        answer.addProperty("random_sorting", "0");
        answer.addProperty("last_date", now());
        return answer;
    }

    private JsonArray trackList(Map<String, String> params) throws HttpError {
        JsonObject book = books.get(toInt(value(params, "id")));
        if (book == null || !book.has("audio")) {
            throw new HttpError(404, "no such audio book");
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : book.getAsJsonObject("audio").getAsJsonArray("tracks")) {
            JsonObject track = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("id", track.get("id"));
            item.add("section", track.get("name"));
            // a section header has no file: empty duration, size 0
            item.addProperty("duration", track.has("file") ? track.get("duration").getAsString() : "");
            item.addProperty("size", track.has("file") ? new File(dataDir, track.get("file").getAsString()).length() : 0);
            list.add(item);
        }
        return list;
    }

    // ---- users ----

    private synchronized JsonObject registerTemp(Map<String, String> params) {
        String udid = value(params, "udid");
        if (udid.isEmpty()) {
            return status("error", "error", "udid is empty");
        }
        String hash = tempUserByUdid.get(udid);
        if (hash == null) {
            User user = new User();
            users.put(user.hash, user);
            tempUserByUdid.put(udid, user.hash);
            hash = user.hash;
        }
        return status("success", "hash", hash);
    }

    private synchronized JsonObject register(Map<String, String> params) {
        String email = value(params, "login").trim().toLowerCase();
        String password = value(params, "password");
        String error = null;
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            error = "Please enter a valid e-mail";
        } else if (password.isEmpty()) {
            error = "Please enter a password";
        } else if (userByEmail(email) != null) {
            error = "This e-mail is already registered";
        }
        if (error != null) {
            JsonObject errors = new JsonObject();
            JsonArray messages = new JsonArray();
            messages.add(error);
            errors.add("login", messages);
            return status("error", "errors", errors.toString());
        }
        // a temporary user (no e-mail yet) becomes the registered one and keeps its books
        User user = users.get(value(params, "hash"));
        if (user == null || user.email != null) {
            user = new User();
            users.put(user.hash, user);
        }
        user.email = email;
        user.passwordMd5 = password;
        return status("success", "hash", user.hash);
    }

    private synchronized JsonObject login(Map<String, String> params) {
        User user = userByEmail(value(params, "login").trim().toLowerCase());
        if (user == null || !user.passwordMd5.equalsIgnoreCase(value(params, "password"))) {
            return status("error", "error", "Wrong e-mail or password");
        }
        return status("success", "hash", user.hash);
    }

    private synchronized JsonObject restorePassword(Map<String, String> params) {
        if (userByEmail(value(params, "login").trim().toLowerCase()) == null) {
            return status("error", "error", "No user with this e-mail");
        }
        return status("success", "message", "A new password has been sent");
    }

    private User userByEmail(String email) {
        for (User user : users.values()) {
            if (email.equals(user.email)) {
                return user;
            }
        }
        return null;
    }

    // ---- purchases ----

    private synchronized JsonObject beforePurchase(Map<String, String> params) {
        User user = users.get(value(params, "hash"));
        JsonObject book = books.get(toInt(value(params, "id_book")));
        boolean audio = "1".equals(value(params, "book_type"));
        JsonObject format = book == null ? null : book.getAsJsonObject(audio ? "audio" : "text");
        if (user == null || format == null) {
            return status("error", "error", user == null ? "Unknown user" : "Unknown book");
        }
        if (isFree(book, format)) {
            own(user, book.get("id").getAsInt(), audio ? OWNS_AUDIO : OWNS_TEXT);
            return status("BoughtForFree", "key", "");
        }
        return status("success", "key", format.get("key").getAsString());
    }

    private synchronized JsonObject restore(Map<String, String> params) {
        User user = users.get(value(params, "hash"));
        JsonArray list = new JsonArray();
        if (user != null) {
            for (Map.Entry<Integer, Integer> entry : user.owned.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("id_book", entry.getKey());
                int mask = entry.getValue();
                item.addProperty("book_type", mask == (OWNS_TEXT | OWNS_AUDIO) ? 2 : mask == OWNS_AUDIO ? 1 : 0);
                list.add(item);
            }
        }
        JsonObject answer = status("success", null, null);
        answer.add("books", list);
        return answer;
    }

    /** android/GetPurchasesProducts: purchaseState 0 only for a purchase in the verified record. */
    private synchronized JsonObject purchaseState(Map<String, String> params) {
        String sku = value(params, "product_id");
        boolean verified = catalogue.get("package_name").getAsString().equals(value(params, "package_name"))
                && knownProduct(sku) && sku.equals(verifiedPurchases.get(value(params, "purchase_token")));
        JsonObject answer = new JsonObject();
        answer.addProperty("purchaseState", verified ? 0 : 1);
        answer.addProperty("purchaseProductId", sku);
        return answer;
    }

    /** android/verifyandroidbilling: status "0" and the book owned only for a verified purchase. */
    private synchronized JsonObject verifyBilling(Map<String, String> params) {
        User user = users.get(value(params, "hash"));
        JsonObject book = books.get(toInt(value(params, "id_book")));
        String bookType = value(params, "book_type");
        boolean audio = "1".equals(bookType);
        JsonObject format = book == null ? null : book.getAsJsonObject(audio ? "audio" : "text");
        boolean verified = false;
        if (user != null && format != null && !format.get("key").getAsString().isEmpty()) {
            try {
                JsonObject purchase = gson.fromJson(value(params, "response_data"), JsonObject.class);
                String sku = format.get("key").getAsString();
                verified = purchase != null && purchase.has("purchaseToken") && purchase.has("productId")
                        && sku.equals(purchase.get("productId").getAsString())
                        && sku.equals(verifiedPurchases.get(purchase.get("purchaseToken").getAsString()));
            } catch (RuntimeException e) {
                verified = false;
            }
        }
        if (verified) {
            own(user, book.get("id").getAsInt(), audio ? OWNS_AUDIO : OWNS_TEXT);
        }
        JsonObject answer = status(verified ? "0" : "1", "book_type", bookType);
        answer.addProperty("id_book", value(params, "id_book"));
        return answer;
    }

    private void own(User user, int bookId, int what) {
        Integer mask = user.owned.get(bookId);
        user.owned.put(bookId, (mask == null ? 0 : mask) | what);
    }

    private boolean knownProduct(String sku) {
        for (JsonElement product : catalogue.getAsJsonArray("products")) {
            if (product.getAsString().equals(sku)) {
                return true;
            }
        }
        for (JsonObject book : books.values()) {
            if (sku.equals(field(book.getAsJsonObject("text"), "key"))
                    || sku.equals(field(book.getAsJsonObject("audio"), "key"))) {
                return true;
            }
        }
        return false;
    }

    /** The price the app shows: the action price while the book is in action 0. */
    private static boolean isFree(JsonObject book, JsonObject format) {
        return format != null && "0".equals(field(format, book.get("action").getAsInt() == 0 ? "action_price" : "price"));
    }

    // ---- analytics ----

    private synchronized JsonObject analytics(String endpoint, Map<String, String> params, String body) throws HttpError {
        if (!endpoint.equals("init") && !endpoint.equals("update-profile") && !endpoint.equals("session")) {
            throw new HttpError(404, "unknown analytics endpoint " + endpoint);
        }
        JsonObject json;
        try {
            json = gson.fromJson(body, JsonObject.class);
        } catch (RuntimeException e) {
            json = null;
        }
        if (json == null) {
            throw new HttpError(400, "a JSON body is required");
        }
        if (endpoint.equals("session") && !json.has("session_id")) {
            throw new HttpError(400, "session_id is required");
        }
        List<String> bodies = analytics.get(endpoint);
        if (bodies == null) {
            bodies = new ArrayList<>();
            analytics.put(endpoint, bodies);
        }
        bodies.add(body);
        if (endpoint.equals("init")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("udid", value(params, "udid"));
            answer.addProperty("token", UUID.randomUUID().toString());
            return answer;
        }
        JsonObject answer = status("success", "message", endpoint.equals("session") ? "session saved" : "profile saved");
        if (endpoint.equals("session")) {
            answer.add("session_id", json.get("session_id"));
        }
        return answer;
    }

    // ---- token ----

    /** Percent-decoded Base64 of AES/ECB("serverUnixTime_id"); returns the id. */
    private static int decodeToken(String token, String key) throws HttpError {
        String plain;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(token)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new HttpError(400, "bad token");
        }
        String[] parts = plain.split("_");
        if (parts.length != 2) {
            throw new HttpError(400, "bad token");
        }
        long time;
        int id;
        try {
            time = Long.parseLong(parts[0]);
            id = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            throw new HttpError(400, "bad token");
        }
        if (Math.abs(now() - time) > TOKEN_MAX_AGE_SECONDS) {
            throw new HttpError(403, "token expired");
        }
        return id;
    }

    // ---- helpers ----

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonObject status(String status, String key, String value) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        if (key != null) {
            answer.addProperty(key, value);
        }
        return answer;
    }

    private static JsonObject added(JsonArray list) {
        JsonObject object = new JsonObject();
        object.add("added", list);
        return object;
    }

    /** Copies each object with its fields renamed: from1, to1, from2, to2, ... */
    private static JsonArray rename(JsonArray source, String... names) {
        JsonArray result = new JsonArray();
        for (JsonElement element : source) {
            JsonObject item = new JsonObject();
            for (int i = 0; i < names.length; i += 2) {
                item.add(names[i + 1], element.getAsJsonObject().get(names[i]));
            }
            result.add(item);
        }
        return result;
    }

    private static String joinIds(JsonArray ids) {
        StringBuilder builder = new StringBuilder();
        for (JsonElement id : ids) {
            builder.append(builder.length() == 0 ? "" : ",").append(id.getAsInt());
        }
        return builder.toString();
    }

    private static String field(JsonObject object, String name) {
        return object == null || !object.has(name) ? "" : object.get(name).getAsString();
    }

    private static long toSeconds(String duration) {
        long seconds = 0;
        for (String part : duration.split(":")) {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds;
    }

    private static String formatSeconds(long seconds) {
        String minutesSeconds = String.format("%02d:%02d", seconds / 60 % 60, seconds % 60);
        return seconds >= 3600 ? (seconds / 3600) + ":" + minutesSeconds : minutesSeconds;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String value(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /** Query strings keep a literal '+' (the app sends raw values); form bodies read it as a space. */
    private static Map<String, String> parseParams(String raw, boolean plusIsSpace) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(decode(name, plusIsSpace), decode(value, plusIsSpace));
        }
        return params;
    }

    private static String decode(String value, boolean plusIsSpace) {
        try {
            return URLDecoder.decode(plusIsSpace ? value : value.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
        return output.toByteArray();
    }

    private void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        sendBytes(exchange, 200, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private void sendFile(HttpExchange exchange, File file, String type) throws IOException, HttpError {
        String root = dataDir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(root) || !file.isFile()) {
            throw new HttpError(404, "no such file");
        }
        sendBytes(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void sendBytes(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }
}
