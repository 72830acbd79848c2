// Stand-in for the app's backend (https://api.app.example/api and the bank-form URLs it hands out),
// which can't be had here. A small working HTTP server on 127.0.0.1 that keeps its state in memory
// and computes every answer from that state and the request:
// - users and sessions: sign up (mobile number + password), mobile number and its confirmation
//   code, login by email or mobile number, the current session, logout, user updates;
// - bank linking, profile, referral links, chat messages with a reply per command, the keyboard,
//   the savings ledger and transfers, the bank list, experiments and app-version upgrades.
// Paths are the app's, under /api (e.g. POST /api/v1/sessions.json). Sign-up and login are open;
// every other call needs the session cookie (digit-co=..., sent back whole with its attributes)
// and "authorization: Bearer <anything>". Errors are {"code":n,"errors":{"<field>":"text"}}
// (user edits: {"<field>":{"message":"text"}}); bank errors that start the flow over add
// "action":"restart".
// There is no SMS gateway: confirmation codes are printed to System.out as "[sms to <number>] ...".
//
// The data it starts from is the class-path resource /apistandin/standin-data.json: the banks,
// a new user's savings history and welcome messages, seeded users, limits, experiments and the
// terms of use. A user who accepted older terms (seeded alex@example.com) gets a webviewTakeover
// with the login: the page /terms/{token} shows them, and a POST to it accepts them.
// A seeded user with a "bankLoginError" (jordan@example.com) has a connected bank that refuses its
// stored login: the profile's accountStatus is that error (invalidCredentials or invalidMfa).
// Which bank answers what after POST /v1/accounts/link.json is the bank's "linkSteps" there:
// none means the link is complete at once; otherwise it is incomplete and the form flow runs
// through the steps in order: "credentials" (the bank's login/password), "mfa" (its question),
// "select" (a radio list of its accounts, or typed account/routing numbers when it lists none,
// which ends in verifyingMicroDeposit) and "polling" ("polls" status calls; "failFirstPoll"
// makes the first one fail with action restart). GET /v1/banks/{id}.json starts a form flow
// with that bank, beginning with its credentials.
//
// Run: javac -d out -cp gson-2.10.1.jar stubs/apistandin/*.java,
//      cp stubs/apistandin/standin-data.json out/apistandin/,
//      java -cp out:gson-2.10.1.jar apistandin.ApiStandIn [port, default 8089]
// From code: ApiStandIn s = ApiStandIn.start(0); ... s.baseUrl() + "/api" ...; s.stop();
package apistandin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import static apistandin.Store.obj;

public final class ApiStandIn {
    private static final Object NOT_MODIFIED = new Object();
    private static final String[] CHANNELS = {"facebook", "twitter", "sms", "email", "other", "copied"};

    private final Store store;
    private final BankFlow banks;
    private final Chat chat;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Function<Req, Object>> routes;

    private ApiStandIn(int port) throws IOException {
        store = new Store(Store.load());
        banks = new BankFlow(store);
        chat = new Chat(store);
        routes = routes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static ApiStandIn start(int port) {
        try {
            return new ApiStandIn(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** E.g. http://127.0.0.1:8089; the app's endpoint is this plus "/api". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS "sent" to a mobile number (any format), or null. For tests; it is also logged. */
    public String lastSms(String mobileNumber) {
        synchronized (store) {
            return store.sms.get(Store.phone(mobileNumber));
        }
    }

    public static void main(String[] args) {
        ApiStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("API stand-in listening on " + s.baseUrl() + " (app endpoint " + s.baseUrl() + "/api)");
    }

    // ---- request plumbing

    /** A failed call: the HTTP status and the JSON error body. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final Object body;

        ApiError(int status, Object body) {
            super(String.valueOf(status));
            this.status = status;
            this.body = body;
        }
    }

    static ApiError fail(int status, String field, Object message) {
        return new ApiError(status, obj("code", status, "errors", obj(field, message)));
    }

    /** A bank-flow error after which the app must start the flow over. */
    static ApiError restart(String message) {
        return new ApiError(400, obj("code", 400, "errors", obj("error", message), "action", "restart"));
    }

    static final class Req {
        final HttpExchange ex;
        final String method, path, host;
        final Map<String, String> query = new HashMap<>();
        final JsonObject body;
        String arg;
        Store.User user;

        Req(HttpExchange ex, String method, String path, String host, JsonObject body) {
            this.ex = ex;
            this.method = method;
            this.path = path;
            this.host = host;
            this.body = body;
        }

        String str(String key) {
            return str(body, key);
        }

        static String str(JsonObject o, String key) {
            JsonElement e = o == null ? null : o.get(key);
            return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
        }

        JsonObject obj(String key) {
            JsonElement e = body.get(key);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        int intQuery(String key, int fallback, int max) {
            try {
                return Math.max(1, Math.min(max, Integer.parseInt(query.get(key))));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** A paging cursor: ids are numbers, and a page holds only ids below it. */
        long maxId() {
            String s = query.get("maxId");
            if (s == null || s.isEmpty()) return Long.MAX_VALUE;
            try {
                return Long.parseLong(s);
            } catch (NumberFormatException e) {
                throw fail(400, "error", "maxId must be an id from an earlier page.");
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/terms/")) {
            termsPage(ex, path.substring(7));
            return;
        }
        int status = 200;
        Object out;
        try {
            Req r = new Req(ex, method, path.replaceAll("/+$", ""), hostOf(ex), parseBody(ex));
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) r.query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
            synchronized (store) {
                out = route(r);
            }
        } catch (ApiError e) {
            status = e.status;
            out = e.body;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = obj("code", 500, "errors", obj("error", "The stand-in failed: " + e));
        }
        if (out == NOT_MODIFIED) status = 304;
        System.out.println("[api] " + method + " " + path + " -> " + status);
        if (status == 304) {
            ex.sendResponseHeaders(304, -1);
            ex.close();
            return;
        }
        byte[] bytes = Store.GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String hostOf(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? "127.0.0.1:" + port() : host;
    }

    private static JsonObject parseBody(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (JsonParseException ignored) {
            // answered below
        }
        throw fail(400, "error", "The request body must be a JSON object.");
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** "METHOD path" to handler; a "*" segment matches one path segment, handed over as Req.arg. */
    private Map<String, Function<Req, Object>> routes() {
        Map<String, Function<Req, Object>> m = new HashMap<>();
        m.put("POST /v1/users.json", this::signUp);
        m.put("POST /v1/sessions.json", this::login);
        m.put("GET /v1/sessions.json", r -> obj("user", store.userJson(r.user)));
        m.put("GET /v1/sessions/logout.json", this::logout);
        m.put("PUT /v1/users/*.json", this::updateUser);
        m.put("PUT /v1/users/*/mobile-number.json", this::addMobileNumber);
        m.put("PUT /v1/users/*/mobile-number-confirmation.json", this::confirmMobileNumber);
        m.put("GET /v2/profile.json", this::profile);
        m.put("GET /v1/referral-info.json", r -> referral(r.user));
        m.put("POST /v1/app-versions/upgrade.json", this::upgrade);
        m.put("GET /v2/batch-experiments/*/variant.json", this::experiments);
        m.put("GET /v1/banks.json", banks::list);
        m.put("GET /v1/banks/*.json", banks::bank);
        m.put("POST /v1/accounts/link.json", banks::link);
        m.put("GET /v1/accounts.json", r -> banks.current(r, false));
        m.put("GET /v1/accounts/status.json", r -> banks.current(r, true));
        m.put("POST /v1/accounts/credentials.json", banks::credentials);
        m.put("PUT /v1/accounts/mfa.json", banks::mfa);
        m.put("PATCH /v1/accounts/select.json", banks::select);
        m.put("GET /v1/messages.json", chat::list);
        m.put("POST /v1/messages.json", chat::post);
        m.put("GET /v1/keyboard.json", r -> chat.keyboard(r.user));
        m.put("GET /v1/ledger/*.json", chat::ledger);
        m.put("GET /v1/transfers/savings.json", chat::savings);
        return m;
    }

    private Object route(Req r) {
        if (!r.path.startsWith("/api/")) throw fail(404, "error", "Nothing here; the API is under /api.");
        String[] segments = r.path.substring(4).split("/");
        String template = null;
        for (int i = segments.length; i > 0 && template == null; i--) {
            String[] t = segments.clone();
            if (i < segments.length) t[i] = t[i].endsWith(".json") ? "*.json" : "*";
            String candidate = String.join("/", t);
            for (String key : routes.keySet()) {
                if (key.endsWith(" " + candidate)) template = candidate;
            }
            if (template != null && i < segments.length) r.arg = segments[i].replaceAll("\\.json$", "");
        }
        Function<Req, Object> handler = routes.get(r.method + " " + template);
        if (template == null) throw fail(404, "error", "No such endpoint: " + r.method + " " + r.path);
        if (handler == null) throw fail(405, "error", r.method + " is not allowed on " + r.path + ".");
        if (template.equals("/v1/users.json") || r.method.equals("POST") && template.equals("/v1/sessions.json")) {
            return handler.apply(r);
        }

        String auth = r.ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7) || auth.substring(7).trim().isEmpty()) {
            throw fail(401, "error", "Missing API key (authorization: Bearer ...).");
        }
        String userId = store.sessions.get(sessionToken(r));
        if (userId == null) throw fail(401, "error", "Your session has ended. Please log in again.");
        r.user = store.users.get(userId);
        if (template.startsWith("/v1/users/*") && !r.arg.equals(userId)) {
            throw fail(403, "error", "You can only change your own account.");
        }
        return handler.apply(r);
    }

    // ---- users and sessions

    /** The digit-co value from any Cookie header, which may carry attributes (Path, HttpOnly). */
    private static String sessionToken(Req r) {
        List<String> headers = r.ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String part : header.split("[;,]")) {
                String s = part.trim();
                if (s.startsWith("digit-co=") && s.length() > 9) return s.substring(9);
            }
        }
        return null;
    }

    private Object logout(Req r) {
        store.sessions.remove(sessionToken(r));
        r.ex.getResponseHeaders().add("Set-Cookie", "digit-co=; Path=/; Max-Age=0; HttpOnly");
        return obj("user", store.userJson(r.user));
    }

    private void startSession(Req r, Store.User u) {
        String token = Store.hex(store.bytes(20));
        store.sessions.put(token, u.id);
        r.ex.getResponseHeaders().add("Set-Cookie", "digit-co=" + token + "; Path=/; HttpOnly");
    }

    private Object signUp(Req r) {
        String number = Store.phone(r.str("mobileNumber"));
        if (number == null) throw fail(400, "mobileNumber", "Please enter a valid 10-digit US mobile number.");
        if (store.userByPhone(number) != null) throw fail(400, "mobileNumber", "This mobile number is already in use.");
        String password = r.str("password");
        if (password == null || password.length() < 8) {
            throw fail(400, "password", "Your password needs at least 8 characters.");
        }
        Store.User u = store.createUser(number, password);
        u.signupState = "confirmingMobileNumber";
        store.sendCode(u);
        startSession(r, u);
        return obj("userId", u.id, "user", store.userJson(u));
    }

    private Object login(Req r) {
        String key = r.str("signinKey");
        String password = r.str("signinPassword");
        Store.User u = key == null ? null
                : key.contains("@") ? store.userByEmail(key) : store.userByPhone(Store.phone(key));
        if (u == null || !store.checkPassword(u, password)) {
            throw fail(400, "signinKey", "Your email, mobile number or password is incorrect.");
        }
        startSession(r, u);
        Map<String, Object> out = obj("userId", u.id, "user", store.userJson(u), "signupState", u.signupState);
        if (u.termsVersion < store.data.terms.version) {
            // the terms page posts back to its own address to accept
            String token = Store.hex(store.bytes(12));
            store.termsPages.put(token, u.id);
            String page = "http://" + r.host + "/terms/" + token;
            out.put("webviewTakeover", obj("force", true, "title", store.data.terms.title,
                    "successText", store.data.terms.successText, "urlToVisit", page, "successPostUrl", page));
        }
        return out;
    }

    /** GET /terms/{token} shows the new terms with an accept button; POST accepts them for the user who logged in. */
    private void termsPage(HttpExchange ex, String token) throws IOException {
        String html;
        int status = 200;
        synchronized (store) {
            Store.User u = store.users.get(store.termsPages.get(token));
            Store.Terms terms = store.data.terms;
            if (u == null) {
                status = 404;
                html = "<p>This page has expired.</p>";
            } else if (ex.getRequestMethod().equals("POST")) {
                u.termsVersion = terms.version;
                store.termsPages.remove(token);
                html = "<p>Thanks!</p>";
            } else {
                html = "<h1>" + terms.title + "</h1><p>" + terms.text + "</p><form method=\"post\"><button>"
                        + terms.successText + "</button></form>";
            }
        }
        System.out.println("[api] " + ex.getRequestMethod() + " /terms/" + token + " -> " + status);
        byte[] bytes = ("<!DOCTYPE html><html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Object addMobileNumber(Req r) {
        Store.User u = r.user;
        if (!List.of("new", "addingMobileNumber", "confirmingMobileNumber").contains(u.signupState)) {
            throw fail(400, "error", "Your mobile number is already confirmed.");
        }
        String number = Store.phone(r.str("mobileNumber"));
        if (number == null) throw fail(400, "mobileNumber", "Please enter a valid 10-digit US mobile number.");
        Store.User owner = store.userByPhone(number);
        if (owner != null && owner != u) throw fail(400, "mobileNumber", "This mobile number is already in use.");
        u.mobileNumber = number;
        u.signupState = "confirmingMobileNumber";
        store.sendCode(u);
        return obj("user", store.userJson(u));
    }

    private Object confirmMobileNumber(Req r) {
        Store.User u = r.user;
        Store.Limits limits = store.data.limits;
        if (u.code == null) throw fail(400, "error", "There is no code to confirm. Please enter your mobile number.");
        if (Duration.between(u.codeSentAt, Instant.now()).toMinutes() >= limits.codeMinutes) {
            throw fail(400, "mobileCode", "That code has expired. Go back to get a new one.");
        }
        String code = r.str("mobileCode");
        if (code == null || !code.trim().equals(u.code)) {
            if (++u.codeMisses >= limits.codeTries) {
                u.code = null;
                u.signupState = "addingMobileNumber";
                throw fail(400, "mobileCode", "Too many wrong codes. Go back and enter your number for a new one.");
            }
            throw fail(400, "mobileCode", "That code doesn't match the one we texted to " + u.mobileNumber + ".");
        }
        u.code = null;
        u.signupState = "selectingBank";
        return obj("user", store.userJson(u));
    }

    private Object updateUser(Req r) {
        Store.User u = r.user;
        if (r.body.has("balanceFrequency")) {
            String frequency = r.str("balanceFrequency");
            if (!"weekly".equals(frequency) && !"daily".equals(frequency)) {
                throw fail(400, "balanceFrequency", "Choose \"weekly\" or \"daily\".");
            }
            u.balanceFrequency = frequency;
            return obj("user", store.userJson(u));
        }
        String first = trimmed(r.str("firstName"));
        String last = trimmed(r.str("lastName"));
        String email = trimmed(r.str("email"));
        String number = Store.phone(r.str("mobileNumber"));
        Map<String, Object> errors = new LinkedHashMap<>();
        if (first == null) errors.put("firstName", obj("message", "Please enter your first name."));
        if (last == null) errors.put("lastName", obj("message", "Please enter your last name."));
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.put("email", obj("message", "Please enter a valid email address."));
        } else if (store.userByEmail(email) != null && store.userByEmail(email) != u) {
            errors.put("email", obj("message", "This email is already in use."));
        }
        if (number == null) {
            errors.put("mobileNumber", obj("message", "Please enter a valid 10-digit US mobile number."));
        } else if (store.userByPhone(number) != null && store.userByPhone(number) != u) {
            errors.put("mobileNumber", obj("message", "This mobile number is already in use."));
        }
        if (!errors.isEmpty()) throw new ApiError(400, obj("code", 400, "errors", errors));
        u.firstName = first;
        u.lastName = last;
        u.email = email;
        u.mobileNumber = number;
        return obj("user", store.userJson(u));
    }

    private static String trimmed(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    // ---- profile, referral, experiments, upgrade

    /** Cacheable: an ETag of the body, and 304 when the client already has it. */
    private Object profile(Req r) {
        Store.User u = r.user;
        long balance = store.balance(u);
        int saves = 0;
        for (Store.Transfer t : store.transfersOf(u)) {
            if ("deposit".equals(t.type) && "completed".equals(t.status)) saves++;
        }
        Map<String, Object> userJson = store.userJson(u);
        String status = u.bankId == null ? "notConnected" : u.bankLoginError != null ? u.bankLoginError
                : "paused".equals(u.digitSave) ? "paused" : "active";
        Object body = obj("profile", obj("user", u.id, "accountName", u.accountName, "accountStatus", status),
                "headerDisplayInfo", obj("left", obj("label", Store.money(balance), "subText", "SAVED"),
                        "right", obj("label", String.valueOf(saves), "subText", "SAVES")),
                "users", List.of(userJson));
        String etag = "\"" + Integer.toHexString(Store.GSON.toJson(body).hashCode()) + "\"";
        r.ex.getResponseHeaders().set("ETag", etag);
        r.ex.getResponseHeaders().set("Cache-Control", "private, max-age=60");
        return etag.equals(r.ex.getRequestHeaders().getFirst("If-None-Match")) ? NOT_MODIFIED : body;
    }

    /** Links carry no scheme; the app adds "https://". */
    private Object referral(Store.User u) {
        String link = store.data.referralHost + u.referralCode;
        Map<String, Object> signup = new LinkedHashMap<>();
        Map<String, Object> signin = new LinkedHashMap<>();
        for (String channel : CHANNELS) {
            signup.put(channel, link + "?via=" + channel);
            signin.put(channel, link + "?via=" + channel + "&returning=1");
        }
        return obj("referralInfo",
                obj("referralLink", link, "signupReferralLinks", signup, "signinReferralLinks", signin));
    }

    private Object upgrade(Req r) {
        String version = Req.str(r.obj("clientInfo"), "appVersionNumber");
        if (version == null) version = r.query.get("clientInfo[appVersionNumber]");
        String previous = r.user.appVersion;
        r.user.appVersion = version;
        return obj("previousVersion", previous, "appVersionNumber", version,
                "upgraded", previous != null && version != null && !previous.equals(version));
    }

    /** Each anonymous id always lands in the same variant of an experiment. */
    private Object experiments(Req r) {
        String anonymousId = r.query.get("anonymousId");
        if (anonymousId == null || anonymousId.isEmpty()) throw fail(400, "error", "anonymousId is required.");
        Map<String, Object> variants = new LinkedHashMap<>();
        for (String id : r.arg.split(",")) {
            List<String> options = store.data.experiments.getOrDefault(id, new ArrayList<>(List.of("control")));
            variants.put(id, options.get(Math.floorMod((anonymousId + ":" + id).hashCode(), options.size())));
        }
        return obj("variants", variants);
    }
}
