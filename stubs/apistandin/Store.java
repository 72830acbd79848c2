// Part of the API stand-in (see ApiStandIn): its in-memory state and the data file it starts from.
package apistandin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Users, sessions, transfers, chat messages and the last SMS per number. Not thread-safe: the
 * server runs one request at a time against it.
 */
final class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String BOT = "assistant";
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    final Data data;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();   // token -> user id
    final Map<String, String> termsPages = new HashMap<>(); // terms page token -> user id
    final Map<String, String> sms = new HashMap<>();        // mobile number -> last text sent
    final List<Transfer> transfers = new ArrayList<>();
    final List<Msg> messages = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    private long nextId = 1000;

    /** Shape of standin-data.json. */
    static final class Data {
        String appName, referralHost;
        Limits limits;
        List<Bank> banks;
        NewUser newUser;
        Map<String, List<String>> experiments = new HashMap<>();
        List<SeedUser> users = new ArrayList<>();
        Terms terms;
    }

    /** The terms of use in force; a user who accepted an older version is asked to accept these. */
    static final class Terms { int version; String title, successText, text; }

    static final class Limits { String maxTransfer; int maxPauseDays, codeTries, codeMinutes, bankTries; }

    static final class Bank {
        String id, institutionId, name, primaryColor, secondaryColor, login, password;
        Map<String, String> logo;
        boolean featured, failFirstPoll;
        List<String> linkSteps = new ArrayList<>();
        Mfa mfa;
        List<Account> accounts = new ArrayList<>();
        int polls = 1;
    }

    static final class Mfa { String question, answer; }

    static final class Account {
        String name, mask;

        String display() {
            return name + " ••" + mask;
        }
    }

    static final class NewUser {
        List<HistoryItem> savingsHistory = new ArrayList<>();
        List<String> messages = new ArrayList<>();
    }

    static final class HistoryItem { int daysAgo; String type, amount, reason, status; }

    static final class SeedUser { String firstName, lastName, email, mobileNumber, password, bankId, bankLoginError; Integer termsVersion; }

    static final class User {
        String id, email, firstName, lastName, mobileNumber, salt, passwordHash, signupState, referralCode, appVersion;
        String digitSave = "off", balanceFrequency = "weekly";
        Instant createdAt = Instant.now(), unpauseAt, digitSaveOnAt;
        String code;            // confirmation code waiting to be entered
        Instant codeSentAt;
        int codeMisses;
        String pendingCommand;  // chat command waiting for an amount
        Link link;              // bank connection in progress
        String bankId, accountName;
        String bankLoginError;  // the bank refuses the stored login: invalidCredentials or invalidMfa
        int termsVersion;
    }

    /** A bank connection in progress: the steps to answer, in order. */
    static final class Link {
        final Bank bank;
        final List<String> steps;
        int step, misses, pollsLeft;
        boolean failedPoll, manual;
        String accountName;

        Link(Bank bank, List<String> steps) {
            this.bank = bank;
            this.steps = steps;
        }

        String current() {
            return steps.get(step);
        }
    }

    static final class Transfer { long id, cents; String userId, type, reason, status; Instant createdAt; }

    static final class Msg {
        long id;
        String userId, senderId, body;
        Map<String, Object> card;
        boolean positive;
        Instant createdAt;
    }

    Store(Data data) {
        this.data = data;
        data.newUser.savingsHistory.sort(Comparator.comparingInt((HistoryItem h) -> -h.daysAgo));
        for (SeedUser s : data.users) {
            User u = createUser(phone(s.mobileNumber), s.password);
            u.firstName = s.firstName;
            u.lastName = s.lastName;
            u.email = s.email;
            if (s.termsVersion != null) u.termsVersion = s.termsVersion;
            Bank bank = bank(s.bankId);
            if (bank != null) {
                u.bankId = bank.id;
                u.bankLoginError = s.bankLoginError;
                u.accountName = bank.accounts.isEmpty() ? bank.name : bank.accounts.get(0).display();
                u.signupState = "completed";
                u.digitSave = "on";
                u.digitSaveOnAt = u.createdAt;
            } else {
                u.signupState = "selectingBank";
            }
        }
    }

    static Data load() {
        InputStream in = Store.class.getResourceAsStream("/apistandin/standin-data.json");
        if (in == null) {
            throw new IllegalStateException("apistandin/standin-data.json is not on the class path");
        }
        return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
    }

    long nextId() {
        return nextId++;
    }

    /** A new user starts with the data file's savings history and welcome messages. */
    User createUser(String mobileNumber, String password) {
        User u = new User();
        u.id = "usr_" + nextId();
        u.mobileNumber = mobileNumber;
        u.signupState = "new";
        u.termsVersion = data.terms.version;
        u.salt = hex(bytes(8));
        u.passwordHash = hash(u.salt, password);
        u.referralCode = hex(bytes(3)).toUpperCase(Locale.US);
        users.put(u.id, u);
        for (HistoryItem h : data.newUser.savingsHistory) {
            addTransfer(u, h.type, cents(h.amount), h.reason, h.status == null ? "completed" : h.status,
                    u.createdAt.minus(h.daysAgo, ChronoUnit.DAYS));
        }
        for (String text : data.newUser.messages) {
            addMessage(u, BOT, text.replace("{balance}", money(balance(u))), null, false);
        }
        return u;
    }

    User userByPhone(String number) {
        return users.values().stream().filter(u -> u.mobileNumber.equals(number)).findFirst().orElse(null);
    }

    User userByEmail(String email) {
        return users.values().stream().filter(u -> email.trim().equalsIgnoreCase(u.email)).findFirst().orElse(null);
    }

    boolean checkPassword(User u, String password) {
        return password != null && hash(u.salt, password).equals(u.passwordHash);
    }

    Bank bank(String id) {
        return data.banks.stream().filter(b -> b.id.equals(id)).findFirst().orElse(null);
    }

    Bank bankByInstitution(String institutionId) {
        return data.banks.stream().filter(b -> b.institutionId.equals(institutionId)).findFirst().orElse(null);
    }

    void sendCode(User u) {
        u.code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        u.codeSentAt = Instant.now();
        u.codeMisses = 0;
        sendSms(u.mobileNumber, data.appName + ": your confirmation code is " + u.code + ".");
    }

    /** There is no SMS gateway here: the text goes to the server's log instead. */
    void sendSms(String number, String text) {
        sms.put(number, text);
        System.out.println("[sms to " + number + "] " + text);
    }

    Transfer addTransfer(User u, String type, long cents, String reason, String status, Instant at) {
        Transfer t = new Transfer();
        t.id = nextId();
        t.userId = u.id;
        t.type = type;
        t.cents = cents;
        t.reason = reason;
        t.status = status;
        t.createdAt = at;
        transfers.add(t);
        return t;
    }

    /** Newest first. */
    List<Transfer> transfersOf(User u) {
        List<Transfer> result = new ArrayList<>();
        for (int i = transfers.size() - 1; i >= 0; i--) {
            if (transfers.get(i).userId.equals(u.id)) result.add(transfers.get(i));
        }
        return result;
    }

    static long signed(Transfer t) {
        return "withdrawal".equals(t.type) ? -t.cents : t.cents;
    }

    /** Completed transfers only; pending ones are not in the balance yet. */
    long balance(User u) {
        long sum = 0;
        for (Transfer t : transfersOf(u)) {
            if ("completed".equals(t.status)) sum += signed(t);
        }
        return sum;
    }

    Msg addMessage(User u, String senderId, String body, Map<String, Object> card, boolean positive) {
        Msg m = new Msg();
        m.id = nextId();
        m.userId = u.id;
        m.senderId = senderId;
        m.body = body;
        m.card = card;
        m.positive = positive;
        m.createdAt = Instant.now();
        messages.add(m);
        return m;
    }

    static Map<String, Object> msgJson(Msg m) {
        return obj("id", String.valueOf(m.id), "createdAt", iso(m.createdAt), "isPositiveResponse", m.positive,
                "senderId", m.senderId, "body", m.body, "card", m.card);
    }

    /** A pause ends by itself once its date has passed. */
    boolean isPaused(User u) {
        if ("paused".equals(u.digitSave) && u.unpauseAt.isBefore(Instant.now())) {
            u.digitSave = "on";
            u.unpauseAt = null;
        }
        return "paused".equals(u.digitSave);
    }

    Map<String, Object> userJson(User u) {
        List<String> notifications = new ArrayList<>();
        if (isPaused(u)) notifications.add("Saving is paused until " + day(u.unpauseAt) + ".");
        if (u.link != null) notifications.add("Finish connecting " + u.link.bank.name + ".");
        String initials = u.firstName != null && u.lastName != null && !u.firstName.isEmpty() && !u.lastName.isEmpty()
                ? "" + u.firstName.charAt(0) + u.lastName.charAt(0) : null;
        return obj("id", u.id, "email", u.email, "firstName", u.firstName, "lastName", u.lastName,
                "initials", initials, "enabledForReactNative", true, "createdAt", iso(u.createdAt),
                "unpauseAt", iso(u.unpauseAt), "signupState", u.signupState, "digitSave", u.digitSave,
                "digitSaveOnAt", iso(u.digitSaveOnAt), "mobileNumber", u.mobileNumber,
                "identityConfirmed", u.bankId != null, "notifications", notifications,
                "balanceFrequency", u.balanceFrequency);
    }

    // ---- small helpers

    /** A map from key/value pairs, leaving out null values as the app's Gson would. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String iso(Instant t) {
        return t == null ? null : ISO.format(t);
    }

    static String day(Instant t) {
        return DateTimeFormatter.ofPattern("MMM d", Locale.US).withZone(ZoneOffset.UTC).format(t);
    }

    /** A US mobile number as 10 digits, or null if it isn't one. */
    static String phone(String s) {
        if (s == null || !s.matches("[0-9()+\\-. ]+")) return null;
        String d = s.replaceAll("[^0-9]", "");
        if (d.length() == 11 && d.startsWith("1")) d = d.substring(1);
        return d.length() == 10 && d.charAt(0) >= '2' && d.charAt(3) >= '2' ? d : null;
    }

    /** "$1,234.5", "12" or "0.75" as cents; null if it isn't an amount. */
    static Long cents(String s) {
        if (s == null || !s.trim().matches("\\$?[0-9][0-9,]*(\\.[0-9]{1,2})?|\\$?\\.[0-9]{1,2}")) return null;
        try {
            return new BigDecimal(s.trim().replace("$", "").replace(",", "")).movePointRight(2).longValueExact();
        } catch (ArithmeticException e) {
            return null;
        }
    }

    static String money(long cents) {
        return String.format(Locale.US, "%s$%,.2f", cents < 0 ? "-" : "", Math.abs(cents) / 100.0);
    }

    static String plain(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    static Map<String, Object> moneyJson(long cents, String display) {
        return obj("amount", cents / 100.0, "display", display);
    }

    byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return hex(md.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
