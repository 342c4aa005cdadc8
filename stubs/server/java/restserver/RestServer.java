/*
 * Stand-in for the app's REST server, which can't be had here: a small working HTTPS server on
 * 127.0.0.1. It keeps users, tokens, addresses, credit cards, carts, favourites, notes, photos and
 * push devices in memory, reads restaurants, menus, vcs sites and store inventory from data.json,
 * and computes every answer from that state and the request.
 */
package restserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Start it with {@link #start(int)}; port 0 picks a free port. The app reaches it when its
 * waiterApiUrl setting is {@link #url()}.
 */
public class RestServer {

    static final ObjectMapper JSON = new ObjectMapper();
    private static final String PREFIX = "/api/v1/";

    private final HttpsServer server;
    private final JsonNode data;

    private final Map<Long, ObjectNode> users = new LinkedHashMap<>();
    private final Map<Long, String> passwords = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<Long, ObjectNode> addresses = new LinkedHashMap<>();
    private final Map<Long, ObjectNode> creditCards = new LinkedHashMap<>();
    private final Map<Long, ObjectNode> carts = new LinkedHashMap<>();
    private final Map<Long, ObjectNode> cartItems = new LinkedHashMap<>();
    private final Map<Long, ObjectNode> notes = new LinkedHashMap<>();
    private final Map<Long, ObjectNode> photos = new LinkedHashMap<>();
    private final Map<Long, byte[]> photoBytes = new HashMap<>();
    private final Set<String> favorites = new HashSet<>();
    private final Map<Long, Set<String>> pushDevices = new HashMap<>();
    private long nextId = 1;

    private RestServer(int port) throws Exception {
        try (InputStream in = RestServer.class.getResourceAsStream("data.json")) {
            data = JSON.readTree(in);
        }
        server = listen(port, this::handle);
    }

    /** An HTTPS server on 127.0.0.1 with the stand-ins' key, made at build time. */
    static HttpsServer listen(int port, HttpHandler handler) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("restserver.keystore", "target/server.jks"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", handler);
        server.start();
        return server;
    }

    public static RestServer start(int port) throws Exception {
        return new RestServer(port);
    }

    public static void main(String[] args) throws Exception {
        RestServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("REST stand-in listening at " + server.url() + PREFIX);
    }

    /** What the app's waiterApiUrl setting is set to: protocol, host and port. */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The push devices that the user with this e-mail has registered. */
    public synchronized Set<String> pushDevices(String email) {
        ObjectNode user = findUser("email", email);
        return user == null ? Set.of() : Set.copyOf(pushDevices.getOrDefault(user.get("id").asLong(), Set.of()));
    }

    /** An answer other than 200, with the code and message that the app reads. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Request {
        String method;
        String[] path;
        String authorization;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String get(String name) {
            String value = params.get(name);
            return value == null || value.isEmpty() || value.equals("null") ? null : value;
        }

        double num(String name, double otherwise) {
            try {
                return Double.parseDouble(get(name));
            } catch (NullPointerException | NumberFormatException e) {
                return otherwise;
            }
        }

        boolean flag(String name) {
            return "true".equals(get(name)) || "1".equals(get(name));
        }
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/") || path.startsWith("/photos/")) {
                sendImage(exchange, path);
                return;
            }
            if (!path.startsWith(PREFIX)) {
                throw new ApiError(404, "Not found");
            }
            Request request = parse(exchange, path.substring(PREFIX.length()));
            send(exchange, 200, route(request));
        } catch (ApiError e) {
            exchange.getResponseHeaders().add("Code", String.valueOf(e.code));
            exchange.getResponseHeaders().add("Description", e.getMessage());
            send(exchange, e.code, error(e.code, e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, error(500, String.valueOf(e)));
        }
    }

    private static ObjectNode error(int code, String message) {
        ObjectNode body = JSON.createObjectNode();
        body.put("code", code);
        body.put("message", message.replace('"', '\''));
        return body;
    }

    static void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void sendImage(HttpExchange exchange, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] bytes = null;
        if (path.startsWith("/photos/")) {
            bytes = photoBytes.get(Long.parseLong(name.replace(".png", "")));
        } else if (name.matches("[a-z]+\\.png")) {
            try (InputStream in = RestServer.class.getResourceAsStream("images/" + name)) {
                bytes = in == null ? null : in.readAllBytes();
            }
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Request parse(HttpExchange exchange, String path) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = path.replace(".json", "").split("/");
        request.authorization = exchange.getRequestHeaders().getFirst("Authorization");
        form(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (body.length == 0) {
            return request;
        } else if (type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else if (type.startsWith("application/json")) {
            JsonNode json = JSON.readTree(body);
            json.fieldNames().forEachRemaining(name -> request.params.put(name, json.get(name).asText()));
        } else {
            form(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    static void form(String text, Map<String, String> params) throws UnsupportedEncodingException {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text parts become parameters, file parts files. */
    private static void multipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            String name = headers.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                request.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                request.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    // ---------------------------------------------------------------- routes

    private JsonNode route(Request r) {
        String[] p = r.path;
        String m = r.method;
        switch (p[0]) {
            case "login":
                return login(r);
            case "users":
                if (p.length == 1) {
                    return register(r);
                }
                return user(r, p);
            case "me":
                return me(auth(r), r.get("oauth_token"));
            case "password_resets":
                return resetPassword(r);
            case "vcs":
                return vcs(auth(r));
            case "addresses":
                return addresses(r, p);
            case "credit_cards":
                return creditCards(r, p);
            case "corporate_accounts":
                return corporateAccounts(auth(r));
            case "services":
                if (p.length == 1) {
                    return search(r);
                }
                if (p.length == 3 && p[2].equals("favorite")) {
                    return favorite(r, "services", restaurant(p[1]).get("id").asText());
                }
                ObjectNode found = JSON.createObjectNode();
                found.putArray("results").add(restaurantJson(restaurant(p[1]), optionalUser(r), r, "delivery"));
                return found;
            case "menus":
                return menu(r, p[1]);
            case "menu_items":
                menuItem(p[1]);
                if (p[2].equals("favorite")) {
                    return favorite(r, "menu_items", p[1]);
                }
                return m.equals("DELETE") ? deleteNote(auth(r), p[1]) : postNote(r, auth(r), p[1]);
            case "menu_item_comment_complaints":
                return complain(r, notes, r.get("menu_item_comment_id"));
            case "menu_item_photo_complaints":
                return complain(r, photos, r.get("menu_item_photo_id"));
            case "carts":
                return carts(r, p);
            case "cart_items":
                return cartItems(r, p);
            case "history":
                return cartsPage(r, auth(r), c -> c.get("received_from_customer_at").asLong() > 0,
                        Comparator.comparingLong((ObjectNode c) -> -c.get("received_from_customer_at").asLong()));
            case "inventory":
                return inventory(r);
            default:
                throw new ApiError(404, "Not found");
        }
    }

    // ---------------------------------------------------------------- users

    private ObjectNode optionalUser(Request r) {
        String token = r.get("oauth_token");
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    private ObjectNode auth(Request r) {
        ObjectNode user = optionalUser(r);
        if (user == null) {
            throw new ApiError(401, "bad client credentials");
        }
        return user;
    }

    private String newToken(ObjectNode user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("id").asLong());
        return token;
    }

    private ObjectNode findUser(String field, String value) {
        for (ObjectNode user : users.values()) {
            if (value != null && value.equalsIgnoreCase(user.path(field).asText(null))) {
                return user;
            }
        }
        return null;
    }

    /** By Basic user name (or e-mail) and password, or by a linked Facebook or Google account. */
    private JsonNode login(Request r) {
        ObjectNode user = null;
        if (r.authorization != null && r.authorization.startsWith("Basic ")) {
            String pair = new String(Base64.getMimeDecoder().decode(r.authorization.substring(6).trim()), StandardCharsets.UTF_8);
            String name = pair.substring(0, Math.max(0, pair.indexOf(':')));
            user = findUser("username", name) != null ? findUser("username", name) : findUser("email", name);
            if (user == null || !passwords.get(user.get("id").asLong()).equals(pair.substring(pair.indexOf(':') + 1))) {
                throw new ApiError(401, "bad login or password");
            }
        }
        for (String social : new String[]{"facebook", "google"}) {
            String id = r.get(social + "_id");
            if (id == null || r.get(social + "_access_token") == null) {
                continue;
            }
            if (user != null) {
                user.put(social + "_id", id);
            } else if ((user = findUser(social + "_id", id)) == null) {
                if (findUser("email", r.get(social + "_email")) != null) {
                    throw new ApiError(409, "An account with this " + social + " email exists: log in to link it");
                }
                throw new ApiError(403, "No account is linked to this " + social + " account");
            }
        }
        if (user == null) {
            throw new ApiError(401, "bad login or password");
        }
        ObjectNode answer = JSON.createObjectNode();
        answer.put("access_token", newToken(user));
        return answer;
    }

    private JsonNode me(ObjectNode user, String token) {
        ObjectNode me = user.deepCopy();
        me.put("access_token", token);
        return me;
    }

    private JsonNode register(Request r) {
        String email = r.get("email");
        if (email == null || !email.contains("@")) {
            throw new ApiError(422, "Email is invalid");
        }
        if (findUser("email", email) != null || findUser("username", r.get("username")) != null) {
            throw new ApiError(422, "Email has already been taken");
        }
        ObjectNode user = JSON.createObjectNode();
        long id = nextId++;
        user.put("id", id);
        user.put("user_id", id);
        user.put("activated", true);
        user.put("order_count", 0);
        user.put("waiterbucks_balance", 0.0);
        user.put("waiterpoints_balance", 0.0);
        users.put(id, user);
        try {
            updateProfile(user, r, true);
        } catch (ApiError e) {
            users.remove(id);
            throw e;
        }
        return me(user, newToken(user));
    }

    private void updateProfile(ObjectNode user, Request r, boolean created) {
        String email = r.get("email");
        if (email != null) {
            ObjectNode other = findUser("email", email);
            if (!email.contains("@") || (other != null && other != user)) {
                throw new ApiError(422, other != null ? "Email has already been taken" : "Email is invalid");
            }
            user.put("email", email);
            if (created && r.get("username") == null) {
                user.put("username", email);
            }
        }
        for (String field : new String[]{"username", "first_name", "last_name", "phone", "company", "facebook_id", "google_id"}) {
            if (r.get(field) != null) {
                user.put(field, r.get(field));
            }
        }
        String password = r.get("password");
        if (password != null || created) {
            long id = user.get("id").asLong();
            if (!created && !passwords.get(id).equals(r.get("current_password"))) {
                throw new ApiError(422, "Current password is invalid");
            }
            boolean social = r.get("facebook_id") != null || r.get("google_id") != null;
            if (password == null && social) {
                password = UUID.randomUUID().toString();
            } else if (password == null || password.length() < 4) {
                throw new ApiError(422, "Password is too short (minimum is 4 characters)");
            } else if (r.get("password_confirmation") != null && !password.equals(r.get("password_confirmation"))) {
                throw new ApiError(422, "Password confirmation doesn't match Password");
            }
            passwords.put(id, password);
        }
    }

    private JsonNode resetPassword(Request r) {
        ObjectNode user = findUser("email", r.get("email"));
        if (user == null) {
            throw new ApiError(404, "No account was found for that email");
        }
        return ok("Instructions to reset your password have been sent to " + user.get("email").asText());
    }

    private JsonNode user(Request r, String[] p) {
        ObjectNode user = auth(r);
        if (!p[1].equals(user.get("id").asText())) {
            throw new ApiError(403, "Not allowed");
        }
        long id = user.get("id").asLong();
        if (p.length == 3) {
            Set<String> devices = pushDevices.computeIfAbsent(id, k -> new HashSet<>());
            if (r.get("registration_id") == null) {
                throw new ApiError(422, "Registration id is required");
            }
            if (p[2].equals("add_push_device")) {
                devices.add(r.get("registration_id"));
            } else {
                devices.remove(r.get("registration_id"));
            }
            return ok(devices.size() + " push devices");
        }
        if (r.method.equals("DELETE")) {
            users.remove(id);
            tokens.values().removeIf(owner -> owner == id);
            for (Map<Long, ObjectNode> owned : List.of(addresses, creditCards, carts)) {
                owned.values().removeIf(entity -> entity.get("owner_id").asLong() == id);
            }
            return ok("Your account has been deleted");
        }
        updateProfile(user, r, false);
        return me(user, r.get("oauth_token"));
    }

    /** The user's vcs instances are those of the company that the user's e-mail belongs to. */
    private JsonNode vcs(ObjectNode user) {
        ObjectNode answer = JSON.createObjectNode();
        ArrayNode results = answer.putArray("results");
        ObjectNode updated = answer.putObject("updated");
        ArrayNode instances = updated.putArray("vcs_instances");
        ArrayNode sites = updated.putArray("vcs_sites");
        Set<Long> siteIds = new HashSet<>();
        for (JsonNode instance : vcsInstances(user)) {
            results.add(instance.get("id").asLong());
            instances.add(instance);
            siteIds.add(instance.get("vcs_site_id").asLong());
        }
        for (JsonNode site : data.get("vcs_sites")) {
            if (siteIds.contains(site.get("id").asLong())) {
                sites.add(site);
            }
        }
        return answer;
    }

    private List<JsonNode> vcsInstances(ObjectNode user) {
        List<JsonNode> mine = new ArrayList<>();
        String email = user.path("email").asText("");
        for (JsonNode instance : data.get("vcs_instances")) {
            if (email.endsWith("@" + instance.get("email_domain").asText())) {
                mine.add(instance);
            }
        }
        return mine;
    }

    // ---------------------------------------------------------------- addresses and cards

    private ObjectNode owned(Map<Long, ObjectNode> map, String id, ObjectNode user) {
        ObjectNode entity = id == null || !id.matches("\\d+") ? null : map.get(Long.parseLong(id));
        if (entity == null || entity.get("owner_id").asLong() != user.get("id").asLong()) {
            throw new ApiError(404, "Not found");
        }
        return entity;
    }

    private ObjectNode newEntity(Map<Long, ObjectNode> map, ObjectNode user) {
        ObjectNode entity = JSON.createObjectNode();
        long id = nextId++;
        entity.put("id", id);
        entity.put("owner_id", user == null ? 0 : user.get("id").asLong());
        map.put(id, entity);
        return entity;
    }

    private JsonNode list(String key, List<ObjectNode> entities) {
        ObjectNode answer = JSON.createObjectNode();
        ArrayNode results = answer.putArray("results");
        ArrayNode list = answer.putObject("updated").putArray(key);
        for (ObjectNode entity : entities) {
            results.add(entity.get("id").asLong());
            list.add(entity);
        }
        return answer;
    }

    private List<ObjectNode> ownedBy(Map<Long, ObjectNode> map, ObjectNode user) {
        List<ObjectNode> mine = new ArrayList<>();
        for (ObjectNode entity : map.values()) {
            if (entity.get("owner_id").asLong() == user.get("id").asLong()) {
                mine.add(entity);
            }
        }
        return mine;
    }

    private JsonNode addresses(Request r, String[] p) {
        ObjectNode user = auth(r);
        if (r.method.equals("GET")) {
            return list("addresses", ownedBy(addresses, user));
        }
        if (r.method.equals("DELETE")) {
            addresses.remove(owned(addresses, p[1], user).get("id").asLong());
            return ok("Address removed");
        }
        if (r.get("address1") == null || r.get("postal_code") == null) {
            throw new ApiError(422, "Address and zip code are required");
        }
        JsonNode zip = data.get("zips").get(r.get("postal_code"));
        if (zip == null) {
            throw new ApiError(422, "We don't deliver to zip code " + r.get("postal_code") + " yet");
        }
        ObjectNode address = p.length == 1 ? newEntity(addresses, user) : owned(addresses, p[1], user);
        for (String field : new String[]{"alias", "first_name", "last_name", "company", "phone", "address1", "address2"}) {
            address.put(field, r.get(field));
        }
        address.putObject("city").put("name", zip.get("city").asText());
        address.putObject("state").put("name", zip.get("state").asText());
        ObjectNode postalCode = address.putObject("postal_code");
        postalCode.put("name", r.get("postal_code"));
        postalCode.put("label", zip.get("city").asText() + ", " + zip.get("state").asText() + " " + r.get("postal_code"));
        address.put("label", r.get("address1") + ", " + zip.get("city").asText());
        return list("addresses", List.of(address));
    }

    private JsonNode creditCards(Request r, String[] p) {
        ObjectNode user = auth(r);
        if (r.method.equals("GET")) {
            return list("credit_cards", ownedBy(creditCards, user));
        }
        if (r.method.equals("DELETE")) {
            creditCards.remove(owned(creditCards, p[1], user).get("id").asLong());
            return ok("Credit card removed");
        }
        ObjectNode card = p.length == 1 ? null : owned(creditCards, p[1], user);
        String number = r.get("number");
        if (card != null && number != null && number.contains("x")) {
            number = null;
        }
        if (card == null || number != null) {
            if (number == null || !luhn(number.replaceAll("[ -]", ""))) {
                throw new ApiError(422, "Card number is invalid");
            }
        }
        int month = (int) r.num("expiration_month", card == null ? 0 : card.get("expiration_month").asInt());
        int year = (int) r.num("expiration_year", card == null ? 0 : card.get("expiration_year").asInt());
        ZonedDateTime today = ZonedDateTime.now();
        if (month < 1 || month > 12 || year * 12 + month < today.getYear() * 12 + today.getMonthValue()) {
            throw new ApiError(422, "Card has expired");
        }
        if (card == null) {
            card = newEntity(creditCards, user);
        }
        if (number != null) {
            number = number.replaceAll("[ -]", "");
            card.put("last4", number.substring(number.length() - 4));
        }
        card.put("expiration_month", month);
        card.put("expiration_year", year);
        for (String field : new String[]{"type", "alias", "first_name", "last_name"}) {
            if (r.get(field) != null || !card.has(field)) {
                card.put(field, r.get(field));
            }
        }
        ObjectNode billing = card.putObject("billingAddress");
        billing.put("address1", r.get("billing_address1"));
        billing.put("address2", r.get("billing_address2"));
        billing.put("phone", r.get("billing_phone"));
        billing.putObject("postal_code").put("name", r.get("billing_postal_code"));
        card.put("label", card.path("type").asText("Card") + " ending in " + card.get("last4").asText());
        return list("credit_cards", List.of(card));
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return sum % 10 == 0;
    }

    private JsonNode corporateAccounts(ObjectNode user) {
        ObjectNode answer = JSON.createObjectNode();
        ArrayNode results = answer.putArray("results");
        for (JsonNode account : data.get("corporate_accounts")) {
            if (user.path("email").asText("").endsWith("@" + account.get("email_domain").asText())) {
                results.add(account);
            }
        }
        return answer;
    }

    // ---------------------------------------------------------------- restaurants and menus

    private JsonNode restaurant(String id) {
        for (JsonNode resto : data.get("restaurants")) {
            if (resto.get("id").asText().equals(id)) {
                return resto;
            }
        }
        throw new ApiError(404, "Restaurant not found");
    }

    private JsonNode restaurantOfStore(long storeId) {
        for (JsonNode resto : data.get("restaurants")) {
            if (resto.get("store_id").asLong() == storeId) {
                return resto;
            }
        }
        throw new ApiError(404, "Store not found");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The first time at or after the one asked for, and the lead time away, that the restaurant is open. */
    private static long nextAvailable(JsonNode resto, long time) {
        ZonedDateTime when = Instant.ofEpochSecond(Math.max(time, now() + resto.get("lead_time").asLong() * 60))
                .atZone(ZoneId.of(resto.get("time_zone").asText()));
        int opens = resto.get("opens").asInt();
        int closes = resto.get("closes").asInt();
        if (when.getHour() >= closes) {
            when = when.plusDays(1).withHour(opens).withMinute(0);
        } else if (when.getHour() < opens) {
            when = when.withHour(opens).withMinute(0);
        }
        return when.toEpochSecond();
    }

    /** Miles between two points. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 3958.8 * 2 * Math.asin(Math.sqrt(a));
    }

    /** The search's location: its coordinates, or its zip code's. */
    private double[] location(Request r) {
        if (r.get("latitude") != null && r.get("longitude") != null) {
            return new double[]{r.num("latitude", 0), r.num("longitude", 0)};
        }
        String zip = r.get("zip_code") != null ? r.get("zip_code") : r.get("postal_code");
        JsonNode known = zip == null ? null : data.get("zips").get(zip);
        return known == null ? null : new double[]{known.get("latitude").asDouble(), known.get("longitude").asDouble()};
    }

    private ObjectNode restaurantJson(JsonNode resto, ObjectNode user, Request r, String type) {
        ObjectNode json = resto.deepCopy();
        double[] here = location(r);
        json.put("distance", here == null ? 0 : Math.round(distance(here[0], here[1],
                resto.get("latitude").asDouble(), resto.get("longitude").asDouble()) * 100) / 100.0);
        json.put("next_available", nextAvailable(resto, (long) r.num("time", 0)));
        json.put("service_type", type);
        json.put("logo_url", url() + "/images/" + resto.get("logo").asText());
        json.put("favorite", user != null && favorites.contains(key("services", resto.get("id").asText(), user)));
        long lastOrdered = 0;
        if (user != null) {
            for (ObjectNode cart : ownedBy(carts, user)) {
                if (cart.get("service_id").asLong() == resto.get("id").asLong()) {
                    lastOrdered = Math.max(lastOrdered, cart.get("received_from_customer_at").asLong());
                }
            }
        }
        json.put("last_ordered_at", lastOrdered);
        return json;
    }

    private static final Map<String, Comparator<JsonNode>> SORTS = new HashMap<>();

    static {
        Comparator<JsonNode> byName = Comparator.comparing(n -> n.get("name").asText());
        SORTS.put("name", byName);
        SORTS.put("alphabetical", byName);
        SORTS.put("distance", Comparator.comparingDouble(n -> n.get("distance").asDouble()));
        SORTS.put("popularity", Comparator.comparingDouble(n -> -n.get("popularity").asDouble()));
        SORTS.put("popular", SORTS.get("popularity"));
        SORTS.put("rating", Comparator.comparingDouble(n -> -n.get("yelp_rating").asDouble()));
        SORTS.put("minimum_order", Comparator.comparingDouble(n -> n.get("minimum_order").asDouble()));
        SORTS.put("delivery_fee", Comparator.comparingDouble(n -> n.get("delivery_fee").get("fixed").asDouble()));
        SORTS.put("new", Comparator.comparing(n -> !n.get("new").asBoolean()));
        SORTS.put("newest", SORTS.get("new"));
        SORTS.put("time", Comparator.comparingLong(n -> n.get("next_available").asLong()));
        SORTS.put("next_avaiable", SORTS.get("time"));
        SORTS.put("favorites", Comparator.comparing(n -> !n.get("favorite").asBoolean()));
        SORTS.put("recent_orders", Comparator.comparingLong(n -> -n.get("last_ordered_at").asLong()));
        SORTS.put("cuisine_type", Comparator.comparing(n -> n.get("cuisine_types").get(0).asText()));
    }

    /** Restaurants of the type asked for that reach the location, filtered, sorted and paged. */
    private JsonNode search(Request r) {
        ObjectNode user = optionalUser(r);
        String type = r.get("type") == null ? "delivery" : r.get("type");
        double[] here = location(r);
        if (here == null && type.equals("delivery")) {
            throw new ApiError(422, "An address is required for delivery");
        }
        String query = r.get("query") == null ? null : r.get("query").toLowerCase(Locale.US);
        List<ObjectNode> found = new ArrayList<>();
        for (JsonNode resto : data.get("restaurants")) {
            ObjectNode json = restaurantJson(resto, user, r, type);
            double miles = json.get("distance").asDouble();
            boolean served = resto.get("services").toString().contains("\"" + type + "\"");
            boolean reached = type.equals("delivery") ? miles <= resto.get("delivery_radius").asDouble()
                    : r.get("radius") == null || miles <= r.num("radius", 0);
            boolean matches = query == null || json.get("name").asText().toLowerCase(Locale.US).contains(query)
                    || json.get("cuisine_types").toString().toLowerCase(Locale.US).contains(query);
            if (served && reached && matches
                    && (r.get("cuisine_type") == null || json.get("cuisine_types").toString().contains("\"" + r.get("cuisine_type") + "\""))
                    && (!r.flag("favorites") || json.get("favorite").asBoolean())
                    && (!r.flag("new") || json.get("new").asBoolean())) {
                found.add(json);
            }
        }
        Comparator<JsonNode> sort = SORTS.get(String.valueOf(r.get("sort")));
        found.sort(sort != null ? sort : Comparator.comparingDouble((JsonNode n) -> -n.get("sort_priority").asDouble())
                .thenComparingDouble(n -> n.get("distance").asDouble()));

        ObjectNode answer = JSON.createObjectNode();
        int perPage = (int) r.num("per_page", 20);
        int page = (int) r.num("page", 1);
        answer.put("per_page", perPage);
        ArrayNode results = answer.putArray("results");
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
            results.add(found.get(i));
        }
        ObjectNode facets = answer.putObject("facets");
        facets.put("total", found.size());
        Map<String, Integer> cuisines = new TreeMap<>();
        for (JsonNode resto : found) {
            for (JsonNode cuisine : resto.get("cuisine_types")) {
                cuisines.merge(cuisine.asText(), 1, Integer::sum);
            }
        }
        ObjectNode cuisineTypes = facets.putObject("cuisine_types");
        cuisines.forEach(cuisineTypes::put);
        return answer;
    }

    private JsonNode menuData(String menuId) {
        for (JsonNode menu : data.get("menus")) {
            if (menu.get("id").asText().equals(menuId)) {
                return menu;
            }
        }
        throw new ApiError(404, "Menu not found");
    }

    /** The menu item of this id, from whichever menu holds it. */
    private JsonNode menuItem(String itemId) {
        for (JsonNode menu : data.get("menus")) {
            for (JsonNode section : menu.get("sections")) {
                for (JsonNode item : section.get("items")) {
                    if (item.get("id").asText().equals(itemId)) {
                        return item;
                    }
                }
            }
        }
        throw new ApiError(404, "Menu item not found");
    }

    /** The menu with the user's favourites, previous orders, and everyone's notes and photos. */
    private JsonNode menu(Request r, String menuId) {
        ObjectNode user = optionalUser(r);
        ObjectNode menu = menuData(menuId).deepCopy();
        JsonNode resto = null;
        if (r.get("cart_id") != null) {
            ObjectNode cart = carts.get((long) r.num("cart_id", 0));
            if (cart == null) {
                throw new ApiError(404, "Cart not found");
            }
            resto = restaurant(cart.get("service_id").asText());
        } else if (r.get("store_id") != null) {
            resto = restaurantOfStore((long) r.num("store_id", 0));
        }
        if (resto != null) {
            menu.put("restaurant_id", resto.get("id").asInt());
        }
        Set<String> ordered = new HashSet<>();
        if (user != null) {
            for (ObjectNode item : cartItems.values()) {
                ObjectNode cart = carts.get(item.get("cart_id").asLong());
                if (cart != null && cart.get("owner_id").asLong() == user.get("id").asLong()
                        && cart.get("received_from_customer_at").asLong() > 0) {
                    ordered.add(item.get("menu_item_id").asText());
                }
            }
        }
        for (JsonNode section : menu.get("sections")) {
            for (JsonNode node : section.get("items")) {
                ObjectNode item = (ObjectNode) node;
                String id = item.get("id").asText();
                item.put("formatted_price", String.format(Locale.US, "%.2f", item.get("price").asDouble()));
                item.put("favorite", user != null && favorites.contains(key("menu_items", id, user)));
                item.put("previous", ordered.contains(id));
                item.put("small_photo_url", item.hasNonNull("photo") ? url() + "/images/" + item.get("photo").asText() : null);
                item.put("large_photo_url", item.get("small_photo_url").asText(null));
                ArrayNode itemNotes = item.putArray("notes");
                ArrayNode itemPhotos = item.putArray("photos");
                for (ObjectNode note : notes.values()) {
                    if (note.get("menu_item_id").asText().equals(id)) {
                        itemNotes.add(note);
                    }
                }
                for (ObjectNode photo : photos.values()) {
                    if (photo.get("menu_item_id").asText().equals(id)) {
                        itemPhotos.add(photo);
                    }
                }
            }
        }
        return menu;
    }

    private static String money(double amount) {
        return String.format(Locale.US, "$%.2f", amount);
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private static String key(String kind, String id, ObjectNode user) {
        return kind + "/" + id + "/" + user.get("id").asText();
    }

    private JsonNode favorite(Request r, String kind, String id) {
        ObjectNode user = auth(r);
        if (kind.equals("carts")) {
            cart(id, user).put("favorite", r.method.equals("POST"));
        }
        if (r.method.equals("POST")) {
            favorites.add(key(kind, id, user));
        } else {
            favorites.remove(key(kind, id, user));
        }
        return ok(r.method.equals("POST") ? "Added to favorites" : "Removed from favorites");
    }

    // ---------------------------------------------------------------- notes and photos

    private ObjectNode noteOf(ObjectNode user, String menuItemId, Map<Long, ObjectNode> map) {
        for (ObjectNode entity : map.values()) {
            if (entity.get("menu_item_id").asText().equals(menuItemId)
                    && entity.get("user_profile_id").asLong() == user.get("id").asLong()) {
                return entity;
            }
        }
        return null;
    }

    /** The user's note on an item, with a rating, comments and a photo, replacing an earlier one. */
    private JsonNode postNote(Request r, ObjectNode user, String menuItemId) {
        int rating = (int) r.num("rating", 0);
        if (rating == 0 && r.get("comments") == null && !r.files.containsKey("photo")) {
            throw new ApiError(422, "A note needs a rating, comments or a photo");
        }
        deleteNote(user, menuItemId);
        ObjectNode note = newEntity(notes, user);
        note.put("menu_item_id", menuItemId);
        note.put("user_profile_id", user.get("id").asLong());
        note.put("user_name", user.path("first_name").asText(user.path("username").asText()));
        note.put("created_at", now());
        note.put("rating", rating);
        note.put("comments", r.get("comments"));
        note.put("flagged", false);
        byte[] photo = r.files.get("photo");
        if (photo != null) {
            ObjectNode entry = newEntity(photos, user);
            long id = entry.get("id").asLong();
            photoBytes.put(id, photo);
            entry.put("menu_item_id", menuItemId);
            entry.put("user_profile_id", user.get("id").asLong());
            entry.put("small_photo_url", url() + "/photos/" + id + ".png");
            entry.put("large_photo_url", url() + "/photos/" + id + ".png");
            entry.put("flagged", false);
        }
        return ok("Your note has been saved");
    }

    private JsonNode deleteNote(ObjectNode user, String menuItemId) {
        for (Map<Long, ObjectNode> map : List.of(notes, photos)) {
            ObjectNode entity = noteOf(user, menuItemId, map);
            if (entity != null) {
                map.remove(entity.get("id").asLong());
                photoBytes.remove(entity.get("id").asLong());
            }
        }
        return ok("Your note has been deleted");
    }

    private JsonNode complain(Request r, Map<Long, ObjectNode> map, String id) {
        auth(r);
        ObjectNode entity = id == null || !id.matches("\\d+") ? null : map.get(Long.parseLong(id));
        if (entity == null) {
            throw new ApiError(404, "Not found");
        }
        entity.put("flagged", true);
        return ok("Thank you, it has been reported");
    }

    // ---------------------------------------------------------------- carts

    private ObjectNode cart(String id, ObjectNode user) {
        ObjectNode cart = id == null || !id.matches("\\d+") ? null : carts.get(Long.parseLong(id));
        long owner = user == null ? 0 : user.get("id").asLong();
        if (cart == null || cart.get("owner_id").asLong() != owner) {
            throw new ApiError(404, "Cart not found");
        }
        return cart;
    }

    private ObjectNode openCart(String id, ObjectNode user) {
        ObjectNode cart = cart(id, user);
        if (cart.get("received_from_customer_at").asLong() > 0) {
            throw new ApiError(422, "This order has already been placed");
        }
        return cart;
    }

    private List<ObjectNode> itemsOf(ObjectNode cart) {
        List<ObjectNode> items = new ArrayList<>();
        for (ObjectNode item : cartItems.values()) {
            if (item.get("cart_id").asLong() == cart.get("id").asLong()) {
                items.add(item);
            }
        }
        return items;
    }

    private JsonNode carts(Request r, String[] p) {
        ObjectNode user = optionalUser(r);
        if (p.length == 1 && r.method.equals("POST")) {
            ObjectNode cart = newEntity(carts, user);
            JsonNode resto = restaurant(r.get("service_id"));
            cart.put("service_id", resto.get("id").asLong());
            cart.put("service_type", resto.get("services").get(0).asText());
            cart.put("received_from_customer_at", 0);
            cart.put("vcs_instance_id", 0);
            cart.put("favorite", false);
            cart.put("replayable", true);
            cart.put("delivery_requested_at", nextAvailable(resto, (long) r.num("time", 0)));
            updateCart(cart, r, user);
            return cartResult(cart);
        }
        if (p.length == 1) {
            // The user's past orders; with vcs, the vcs carts, checked out ones only when asked.
            ObjectNode owner = auth(r);
            boolean vcs = r.flag("vcs");
            if (vcs) {
                openVcsCarts(owner);
            }
            boolean checkedOut = vcs ? r.flag("include_checked_out") : true;
            boolean favorite = r.flag("favorites");
            String query = r.get("query") == null ? "" : r.get("query").toLowerCase(Locale.US);
            Comparator<ObjectNode> recent = Comparator.comparingLong((ObjectNode c) -> -c.get("delivery_requested_at").asLong());
            Comparator<ObjectNode> order = "name".equals(r.get("sort")) ? Comparator.comparing((ObjectNode c) -> c.get("label").asText())
                    : "favorites".equals(r.get("sort")) ? Comparator.comparing((ObjectNode c) -> !c.get("favorite").asBoolean()).thenComparing(recent) : recent;
            return cartsPage(r, owner, c -> (c.get("vcs_instance_id").asLong() > 0) == vcs
                            && (vcs ? checkedOut || c.get("received_from_customer_at").asLong() == 0 : c.get("received_from_customer_at").asLong() > 0)
                            && (!favorite || c.get("favorite").asBoolean())
                            && c.get("label").asText().toLowerCase(Locale.US).contains(query), order);
        }
        if (p.length == 3 && p[2].equals("favorite")) {
            return favorite(r, "carts", p[1]);
        }
        if (p.length == 3 && p[2].equals("copy")) {
            ObjectNode original = cart(p[1], user);
            ObjectNode copy = newEntity(carts, user);
            long id = copy.get("id").asLong();
            copy.setAll(original);
            copy.put("id", id);
            copy.put("received_from_customer_at", 0);
            copy.put("favorite", false);
            copy.put("delivery_requested_at", nextAvailable(restaurant(original.get("service_id").asText()), (long) r.num("time", 0)));
            for (ObjectNode item : itemsOf(original)) {
                ObjectNode copied = newEntity(cartItems, user);
                long itemId = copied.get("id").asLong();
                copied.setAll(item);
                copied.put("id", itemId);
                copied.put("cart_id", id);
            }
            recompute(copy);
            return cartResult(copy);
        }
        if (p.length == 3 && p[2].equals("checkout")) {
            return checkout(openCart(p[1], auth(r)), r, auth(r));
        }
        if (r.method.equals("DELETE")) {
            ObjectNode cart = openCart(p[1], user);
            cartItems.values().removeIf(item -> item.get("cart_id").asLong() == cart.get("id").asLong());
            carts.remove(cart.get("id").asLong());
            return ok("Your order has been cancelled");
        }
        if (r.method.equals("PUT")) {
            ObjectNode cart = openCart(p[1], user);
            updateCart(cart, r, user);
            return cartResult(cart);
        }
        return cartResult(cart(p[1], user));
    }

    /**
     * Each vcs instance of the user takes orders, one cart a restaurant, for the next three days
     * whose cutoff hasn't passed; the carts are opened when the user first asks for them.
     */
    private void openVcsCarts(ObjectNode user) {
        for (JsonNode instance : vcsInstances(user)) {
            ZoneId zone = ZoneId.of(instance.get("time_zone").asText());
            int days = 0;
            for (ZonedDateTime day = ZonedDateTime.now(zone).toLocalDate().atStartOfDay(zone); days < 3; day = day.plusDays(1)) {
                long cutoff = day.plusHours(instance.get("cutoff_time").asInt() / 100)
                        .plusMinutes(instance.get("cutoff_time").asInt() % 100).toEpochSecond();
                if (cutoff <= now()) {
                    continue;
                }
                days++;
                long delivery = day.plusHours(instance.get("delivery_time").asInt() / 100)
                        .plusMinutes(instance.get("delivery_time").asInt() % 100).toEpochSecond();
                for (JsonNode restoId : instance.get("restaurants")) {
                    boolean open = false;
                    for (ObjectNode cart : ownedBy(carts, user)) {
                        open |= cart.get("vcs_instance_id").asLong() == instance.get("id").asLong()
                                && cart.get("service_id").asLong() == restoId.asLong() && cart.get("auto_checkout_at").asLong() == cutoff;
                    }
                    if (!open) {
                        ObjectNode cart = newEntity(carts, user);
                        cart.put("service_id", restoId.asLong());
                        cart.put("service_type", "delivery");
                        cart.put("vcs_instance_id", instance.get("id").asLong());
                        cart.put("received_from_customer_at", 0);
                        cart.put("favorite", false);
                        cart.put("replayable", false);
                        cart.put("delivery_requested_at", delivery);
                        cart.put("auto_checkout_at", cutoff);
                        recompute(cart);
                    }
                }
            }
        }
    }

    private interface CartFilter {
        boolean keep(ObjectNode cart);
    }

    private JsonNode cartsPage(Request r, ObjectNode user, CartFilter filter, Comparator<ObjectNode> order) {
        List<ObjectNode> mine = new ArrayList<>();
        for (ObjectNode cart : ownedBy(carts, user)) {
            if (filter.keep(cart)) {
                mine.add(cart);
            }
        }
        mine.sort(order);
        int perPage = (int) r.num("per_page", 10);
        int page = (int) r.num("page", 1);
        List<ObjectNode> shown = mine.subList(Math.min(mine.size(), (page - 1) * perPage), Math.min(mine.size(), page * perPage));
        ObjectNode answer = (ObjectNode) cartsResult(shown);
        answer.put("per_page", perPage);
        answer.put("num_records", mine.size());
        answer.put("num_pages", (mine.size() + perPage - 1) / perPage);
        return answer;
    }

    private JsonNode cartResult(ObjectNode cart) {
        return cartsResult(List.of(cart));
    }

    /** Carts with their items, and each cart's restaurant as the service it orders from. */
    private JsonNode cartsResult(List<ObjectNode> shown) {
        ObjectNode answer = JSON.createObjectNode();
        ArrayNode results = answer.putArray("results");
        ObjectNode updated = answer.putObject("updated");
        ArrayNode cartList = updated.putArray("carts");
        ArrayNode itemList = updated.putArray("cart_items");
        ArrayNode services = updated.putArray("services");
        ArrayNode restaurants = updated.putArray("restaurants");
        Set<Long> listed = new HashSet<>();
        for (ObjectNode cart : shown) {
            results.add(cart.get("id").asLong());
            ObjectNode json = cart.deepCopy();
            ArrayNode embedded = json.putArray("cart_items");
            for (ObjectNode item : itemsOf(cart)) {
                ObjectNode itemJson = item.deepCopy();
                ObjectNode user = users.get(cart.get("owner_id").asLong());
                if (user != null) {
                    itemJson.set("note", noteOf(user, item.get("menu_item_id").asText(), notes));
                    itemJson.set("photo", noteOf(user, item.get("menu_item_id").asText(), photos));
                }
                embedded.add(itemJson);
                itemList.add(itemJson);
            }
            cartList.add(json);
            JsonNode promotion = cart.hasNonNull("promo_code") ? promotion(cart.get("promo_code").asText()) : null;
            if (promotion != null) {
                updated.withArray("promotions").add(promotion);
            }
            if (listed.add(cart.get("service_id").asLong())) {
                JsonNode resto = restaurant(cart.get("service_id").asText());
                ObjectNode restoJson = resto.deepCopy();
                restoJson.put("service_type", cart.get("service_type").asText());
                restoJson.put("next_available", cart.get("next_available").asLong());
                restoJson.put("logo_url", url() + "/images/" + resto.get("logo").asText());
                restoJson.put("favorite", users.containsKey(cart.get("owner_id").asLong())
                        && favorites.contains(key("services", resto.get("id").asText(), users.get(cart.get("owner_id").asLong()))));
                services.add(restoJson);
                restaurants.add(restoJson);
            }
        }
        return answer;
    }

    /** Delivery time and address, tips, promotion code, waiterbucks and payment. */
    private void updateCart(ObjectNode cart, Request r, ObjectNode user) {
        JsonNode resto = restaurant(cart.get("service_id").asText());
        if (r.get("time") != null) {
            cart.put("delivery_requested_at", nextAvailable(resto, (long) r.num("time", 0)));
        }
        if (r.params.containsKey("address1")) {
            JsonNode zip = r.get("postal_code") == null ? null : data.get("zips").get(r.get("postal_code"));
            cart.put("delivery_address", r.get("address1"));
            cart.put("delivery_postal_code", r.get("postal_code"));
            cart.put("delivery_city", zip == null ? null : zip.get("city").asText());
        }
        if (r.params.containsKey("fixed_tip") || r.params.containsKey("percentage_tip")) {
            cart.put("fixed_tip", r.num("fixed_tip", 0));
            cart.put("percentage_tip", r.num("percentage_tip", 0));
        }
        String unknownPromotion = null;
        if (r.params.containsKey("promo_code")) {
            boolean known = r.get("promo_code") == null || promotion(r.get("promo_code")) != null;
            cart.put("promo_code", known ? r.get("promo_code") : null);
            unknownPromotion = known ? null : "The code " + r.get("promo_code") + " isn't valid.";
        }
        if (r.get("use_waiterbucks") != null) {
            cart.put("use_waiterbucks", r.flag("use_waiterbucks"));
            cart.put("waiterbucks_requested", r.num("use_waiterbucks_amount", -1));
        }
        for (String field : new String[]{"food_comments", "payment_type", "billing_code", "billing_comments"}) {
            if (r.params.containsKey(field)) {
                cart.put(field, r.get(field));
            }
        }
        if (r.get("credit_card_id") != null && user != null) {
            cart.put("credit_card", owned(creditCards, r.get("credit_card_id"), user).get("label").asText());
        }
        if (r.get("corporate_account_id") != null) {
            cart.put("corporate_account", corporateAccount(r.get("corporate_account_id"), user).get("number").asText());
        }
        recompute(cart);
        if (unknownPromotion != null) {
            cart.put("promo_comments", unknownPromotion);
        }
    }

    private JsonNode promotion(String code) {
        for (JsonNode promotion : data.get("promotions")) {
            if (promotion.get("code").asText().equalsIgnoreCase(code)) {
                return promotion;
            }
        }
        return null;
    }

    private JsonNode corporateAccount(String id, ObjectNode user) {
        for (JsonNode account : corporateAccounts(user).get("results")) {
            if (account.get("id").asText().equals(id) || account.get("number").asText().equals(id)) {
                return account;
            }
        }
        throw new ApiError(422, "Corporate account not found");
    }

    /** The cart's amounts, from its items, its restaurant's fees and tax, tips, promotion and waiterbucks. */
    private void recompute(ObjectNode cart) {
        JsonNode resto = restaurant(cart.get("service_id").asText());
        JsonNode fees = data.get("fees");
        boolean delivery = cart.get("service_type").asText().equals("delivery");
        double food = 0;
        for (ObjectNode item : itemsOf(cart)) {
            food += item.get("price").asDouble();
        }
        food = round(food);
        double minimum = resto.get("minimum_order").asDouble();
        cart.put("food", food);
        cart.put("minimum_order", minimum);
        cart.put("next_available", nextAvailable(resto, 0));
        cart.put("tax", round(food * resto.get("tax_rate").asDouble()));
        cart.put("delivery", delivery ? resto.get("delivery_fee").get("fixed").asDouble() : 0);
        cart.put("driver_support", delivery ? fees.get("driver_support").asDouble() : 0);
        cart.put("fuel_surcharge", delivery ? fees.get("fuel_surcharge").asDouble() : 0);
        cart.put("surcharge", food > 0 && food < minimum ? fees.get("small_order_fee").asDouble() : 0);
        double fixedTip = cart.path("fixed_tip").asDouble();
        cart.put("tip", fixedTip > 0 ? fixedTip : round(food * cart.path("percentage_tip").asDouble() / 100));
        JsonNode promotion = cart.hasNonNull("promo_code") ? promotion(cart.get("promo_code").asText()) : null;
        boolean applies = promotion != null && food >= promotion.get("minimum_order").asDouble();
        cart.put("promo_amount", applies ? promotion.get("amount").asDouble() : 0);
        cart.put("promo_comments", promotion == null || applies ? null
                : "Orders of at least " + money(promotion.get("minimum_order").asDouble()) + " get " + promotion.get("comments").asText());
        double total = food;
        for (String amount : new String[]{"tax", "delivery", "driver_support", "fuel_surcharge", "surcharge", "tip"}) {
            total += cart.get(amount).asDouble();
        }
        total = round(Math.max(0, total - cart.get("promo_amount").asDouble()));
        ObjectNode user = users.get(cart.get("owner_id").asLong());
        double waiterbucks = 0;
        if (cart.path("use_waiterbucks").asBoolean() && user != null) {
            double requested = cart.path("waiterbucks_requested").asDouble(-1);
            double available = user.get("waiterbucks_balance").asDouble();
            waiterbucks = round(Math.min(total, requested < 0 ? available : Math.min(requested, available)));
        }
        cart.put("total", total);
        cart.put("use_waiterbucks_amount", waiterbucks);
        cart.put("balance", round(total - waiterbucks));
        ZonedDateTime when = Instant.ofEpochSecond(cart.get("delivery_requested_at").asLong())
                .atZone(ZoneId.of(resto.get("time_zone").asText()));
        cart.put("label", resto.get("name").asText() + ", " + when.format(DateTimeFormatter.ofPattern("EEE MMM d", Locale.US)));
    }

    /** Places the order once its delivery address and payment are known. */
    private JsonNode checkout(ObjectNode cart, Request r, ObjectNode user) {
        updateCart(cart, r, user);
        if (itemsOf(cart).isEmpty()) {
            throw new ApiError(422, "Your cart is empty");
        }
        if (cart.get("service_type").asText().equals("delivery") && (!cart.hasNonNull("delivery_address")
                || cart.get("delivery_address").asText().isEmpty())) {
            throw new ApiError(422, "A delivery address is required");
        }
        String payment = cart.path("payment_type").asText("");
        if (payment.isEmpty()) {
            throw new ApiError(422, "A payment type is required");
        }
        if (payment.equals("Credit Card") && r.get("credit_card_id") == null) {
            throw new ApiError(422, "A credit card is required");
        }
        if (payment.equals("Corporate Account") && r.get("corporate_account_id") == null) {
            throw new ApiError(422, "A corporate account is required");
        }
        cart.put("received_from_customer_at", now());
        user.put("order_count", user.get("order_count").asInt() + 1);
        user.put("waiterbucks_balance", round(user.get("waiterbucks_balance").asDouble()
                - cart.get("use_waiterbucks_amount").asDouble() + cart.get("food").asDouble() * 0.05));
        return cartResult(cart);
    }

    // ---------------------------------------------------------------- cart items

    private JsonNode cartItems(Request r, String[] p) {
        ObjectNode user = optionalUser(r);
        ObjectNode item;
        if (p.length == 1) {
            item = newEntity(cartItems, user);
            try {
                item.put("cart_id", openCart(r.get("cart_id"), user).get("id").asLong());
                item.put("menu_item_id", (long) r.num("menu_item_id", 0));
                item.put("user_profile_id", user == null ? 0 : user.get("id").asLong());
                item.put("quantity", 1);
                priceItem(item, r);
            } catch (ApiError e) {
                cartItems.remove(item.get("id").asLong());
                throw e;
            }
        } else {
            item = cartItems.get(Long.parseLong(p[1]));
            if (item == null) {
                throw new ApiError(404, "Cart item not found");
            }
            openCart(item.get("cart_id").asText(), user);
            if (r.method.equals("DELETE")) {
                cartItems.remove(item.get("id").asLong());
            } else {
                priceItem(item, r);
            }
        }
        ObjectNode cart = carts.get(item.get("cart_id").asLong());
        recompute(cart);
        return cartResult(cart);
    }

    /** Sets the item's choices, quantity and comments, and its price: the quantity times the item's price with its choices'. */
    private void priceItem(ObjectNode item, Request r) {
        JsonNode menuItem = menuItem(item.get("menu_item_id").asText());
        String menuId = restaurant(carts.get(item.get("cart_id").asLong()).get("service_id").asText()).get("menu_id").asText();
        if (!menuData(menuId).toString().contains("\"id\":\"" + menuItem.get("id").asText() + "\"")) {
            throw new ApiError(422, menuItem.get("name").asText() + " is not on this restaurant's menu");
        }
        if (r.params.containsKey("menu_item_option_choice_ids")) {
            ArrayNode chosen = item.putArray("option_choice_prices");
            for (String id : String.valueOf(r.get("menu_item_option_choice_ids")).split(",")) {
                if (!id.equals("null") && !id.trim().isEmpty()) {
                    chosen.addObject().put("menu_item_option_choice_id", Long.parseLong(id.trim()));
                }
            }
        }
        if (r.get("quantity") != null) {
            item.put("quantity", (int) r.num("quantity", 1));
        }
        if (item.get("quantity").asInt() < 1) {
            throw new ApiError(422, "Quantity must be at least 1");
        }
        if (r.params.containsKey("comments")) {
            item.put("comments", r.get("comments"));
        }
        Set<Long> chosen = new HashSet<>();
        for (JsonNode choice : item.withArray("option_choice_prices")) {
            chosen.add(choice.get("menu_item_option_choice_id").asLong());
        }
        double price = menuItem.get("price").asDouble();
        List<String> names = new ArrayList<>();
        int found = 0;
        for (JsonNode option : menuItem.get("options")) {
            int picked = 0;
            for (JsonNode choice : option.get("choices")) {
                if (!chosen.contains(choice.get("id").asLong())) {
                    continue;
                }
                picked++;
                names.add(choice.get("name").asText());
                JsonNode prices = choice.get("prices");
                JsonNode use = prices.size() > 0 ? prices.get(0) : null;
                for (JsonNode candidate : prices) {
                    if (use.get("dependency_choice_id").asLong() != 0 && chosen.contains(candidate.get("dependency_choice_id").asLong())) {
                        use = candidate;
                        break;
                    }
                }
                price += use == null ? 0 : use.get("price").asDouble();
            }
            if (picked > 1 && option.get("exclusive").asBoolean()) {
                throw new ApiError(422, "Choose one " + option.get("name").asText());
            }
            found += picked;
        }
        if (found != chosen.size()) {
            throw new ApiError(422, "Unknown option choice for " + menuItem.get("name").asText());
        }
        double line = round(price * item.get("quantity").asInt());
        item.put("name", menuItem.get("name").asText());
        item.put("description", menuItem.get("name").asText() + (names.isEmpty() ? "" : " (" + String.join(", ", names) + ")"));
        item.put("price", line);
        item.put("formatted_price", String.format(Locale.US, "%.2f", line));
    }

    // ---------------------------------------------------------------- inventory

    /** Each store's stock between start and end, less what carts for that time already hold. */
    private JsonNode inventory(Request r) {
        long start = (long) r.num("start", 0);
        long end = (long) r.num("end", Long.MAX_VALUE);
        ArrayNode answer = JSON.createArrayNode();
        for (String storeId : String.valueOf(r.get("store_ids")).split(",")) {
            JsonNode stock = data.get("inventory").get(storeId.trim());
            if (stock == null) {
                continue;
            }
            long restoId = restaurantOfStore(Long.parseLong(storeId.trim())).get("id").asLong();
            ObjectNode store = answer.addObject();
            store.put("store_id", Integer.parseInt(storeId.trim()));
            ObjectNode window = store.putArray("inventory").addObject();
            window.put("start", start);
            window.put("end", end);
            ArrayNode availability = window.putArray("availability");
            stock.fieldNames().forEachRemaining(itemId -> {
                int left = stock.get(itemId).asInt();
                for (ObjectNode item : cartItems.values()) {
                    ObjectNode cart = carts.get(item.get("cart_id").asLong());
                    long at = cart.get("delivery_requested_at").asLong();
                    if (cart.get("service_id").asLong() == restoId && item.get("menu_item_id").asText().equals(itemId)
                            && at >= start && at <= end) {
                        left -= item.get("quantity").asInt();
                    }
                }
                ObjectNode entry = availability.addObject();
                entry.put("menu_item_id", Long.parseLong(itemId));
                entry.put("quantity", Math.max(0, left));
            });
        }
        return answer;
    }

    private static ObjectNode ok(String message) {
        ObjectNode body = JSON.createObjectNode();
        body.put("code", 200);
        body.put("message", message);
        return body;
    }
}
