// Part of the API stand-in (see ApiStandIn): connecting a user's bank, through a Plaid link and the
// bank forms that follow it.
package apistandin;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static apistandin.ApiStandIn.fail;
import static apistandin.ApiStandIn.restart;
import static apistandin.Store.obj;

/**
 * Every answer is an ApiBankResponse: "incomplete" with the form for the link's current step,
 * "polling", or "complete" with the user. Form buttons point back at this server (absolute URLs
 * from the request's Host), credentials by POST, mfa by PUT and account selection by PATCH.
 */
final class BankFlow {
    private final Store store;

    BankFlow(Store store) {
        this.store = store;
    }

    Object list(ApiStandIn.Req r) {
        String featured = r.query.get("featured");
        List<Object> result = new ArrayList<>();
        for (Store.Bank b : store.data.banks) {
            if (featured == null || !Boolean.parseBoolean(featured) || b.featured) {
                result.add(obj("id", b.id, "name", b.name, "logo", b.logo,
                        "primaryColor", b.primaryColor, "secondaryColor", b.secondaryColor));
            }
        }
        return obj("banks", result);
    }

    /** Starts (or goes on with) a form flow with a chosen bank; without Plaid it needs credentials. */
    Object bank(ApiStandIn.Req r) {
        Store.Bank bank = store.bank(r.arg);
        if (bank == null) throw fail(404, "error", "There is no bank " + r.arg + ".");
        Store.User u = r.user;
        if (u.link == null || u.link.bank != bank) {
            requireCanLink(u);
            List<String> steps = new ArrayList<>(bank.linkSteps);
            if (!steps.contains("credentials")) steps.add(0, "credentials");
            start(u, bank, steps);
        }
        return answer(r, u);
    }

    Object link(ApiStandIn.Req r) {
        Store.User u = r.user;
        requireCanLink(u);
        String publicToken = r.str("publicToken");
        if (publicToken == null || publicToken.trim().isEmpty()) {
            throw fail(400, "error", "The bank link didn't finish. Please try again.");
        }
        // PlaidLinkAddAccountRequest sends the institution id as metadata.institution.type
        JsonObject metadata = r.obj("metadata");
        String institution = metadata.get("institution") instanceof JsonObject
                ? ApiStandIn.Req.str(metadata.getAsJsonObject("institution"), "type") : null;
        Store.Bank bank = institution == null ? null : store.bankByInstitution(institution);
        if (bank == null) throw fail(400, "error", "We can't connect to that bank yet.");
        start(u, bank, new ArrayList<>(bank.linkSteps));
        return answer(r, u);
    }

    /** GET accounts.json and accounts/status.json; only the status call moves polling on. */
    Object current(ApiStandIn.Req r, boolean status) {
        Store.User u = r.user;
        Store.Link l = u.link;
        if (l == null && u.bankId == null) {
            throw fail(400, "error", "No bank connection is in progress. Please choose your bank.");
        }
        if (status && l != null && l.current().equals("polling")) {
            if (l.bank.failFirstPoll && !l.failedPoll) {
                l.failedPoll = true;
                l.step = 0;
                enter(u);
                throw restart(l.bank.name + " couldn't confirm your account. Let's connect it again.");
            }
            if (--l.pollsLeft <= 0) advance(u);
        }
        return answer(r, u);
    }

    Object credentials(ApiStandIn.Req r) {
        Store.Link l = expect(r, "credentials");
        JsonObject c = r.obj("credentials");
        if (!l.bank.login.equals(ApiStandIn.Req.str(c, "login"))
                || !l.bank.password.equals(ApiStandIn.Req.str(c, "password"))) {
            miss(r.user, "error", "The username or password you entered is incorrect.");
        }
        advance(r.user);
        return answer(r, r.user);
    }

    Object mfa(ApiStandIn.Req r) {
        Store.Link l = expect(r, "mfa");
        String answer = ApiStandIn.Req.str(r.obj("mfa"), "answer");
        if (answer == null || !answer.trim().equalsIgnoreCase(l.bank.mfa.answer)) {
            miss(r.user, "mfa", "That answer doesn't match what " + l.bank.name + " has on file.");
        }
        advance(r.user);
        return answer(r, r.user);
    }

    /** One of the bank's accounts by its radio value, or typed numbers when it lists none. */
    Object select(ApiStandIn.Req r) {
        Store.Link l = expect(r, "select");
        String number = r.str("accountNumber");
        if (!l.bank.accounts.isEmpty()) {
            l.accountName = null;
            for (Store.Account a : l.bank.accounts) {
                if (a.display().equals(number)) l.accountName = a.display();
            }
            if (l.accountName == null) throw fail(400, "error", "Please choose one of your accounts.");
        } else {
            String routing = r.str("routingNumber");
            if (number == null || !number.matches("[0-9]{4,17}")) {
                throw fail(400, "error", "An account number has 4 to 17 digits.");
            }
            if (!number.equals(r.str("confirmAccountNumber"))) {
                throw fail(400, "error", "The account numbers don't match.");
            }
            if (routing == null || !validRouting(routing)) throw fail(400, "error", "That routing number isn't valid.");
            l.manual = true;
            l.accountName = l.bank.name + " ••" + number.substring(number.length() - 4);
        }
        advance(r.user);
        return answer(r, r.user);
    }

    // ---- the link's state

    private void requireCanLink(Store.User u) {
        if (List.of("new", "addingMobileNumber", "confirmingMobileNumber").contains(u.signupState)) {
            throw fail(400, "error", "Please confirm your mobile number first.");
        }
        if (u.bankId != null) throw fail(400, "error", "Your bank account is already connected.");
    }

    private void start(Store.User u, Store.Bank bank, List<String> steps) {
        u.link = new Store.Link(bank, steps);
        if (steps.isEmpty()) {
            finish(u);
        } else {
            enter(u);
        }
    }

    private static String stateFor(String step) {
        return step.equals("mfa") ? "mfa" : step.equals("select") ? "selectingAccount"
                : step.equals("polling") ? "verifying" : "connecting";
    }

    private void enter(Store.User u) {
        Store.Link l = u.link;
        l.misses = 0;
        if (l.current().equals("polling")) l.pollsLeft = Math.max(1, l.bank.polls);
        u.signupState = stateFor(l.current());
    }

    private void advance(Store.User u) {
        u.link.step++;
        if (u.link.step == u.link.steps.size()) {
            finish(u);
        } else {
            enter(u);
        }
    }

    private void finish(Store.User u) {
        Store.Link l = u.link;
        u.link = null;
        u.bankId = l.bank.id;
        u.accountName = l.accountName != null ? l.accountName
                : l.bank.accounts.isEmpty() ? l.bank.name : l.bank.accounts.get(0).display();
        u.signupState = l.manual ? "verifyingMicroDeposit" : "completed";
        u.digitSave = l.manual ? "off" : "on";
        u.digitSaveOnAt = l.manual ? null : Instant.now();
        store.addMessage(u, Store.BOT, "Your " + u.accountName + " account is connected. " + (l.manual
                ? "Once the two small test deposits arrive there, I can start saving for you."
                : "I'll look for small amounts you won't miss and move them to savings."), null, false);
    }

    /** The link must be at this step and for the bank the form was for; otherwise start over. */
    private Store.Link expect(ApiStandIn.Req r, String step) {
        Store.Link l = r.user.link;
        if (l == null || !l.current().equals(step) || !l.bank.id.equals(r.str("bankId"))) {
            throw restart("This form is out of date. Let's pick up where you left off.");
        }
        return l;
    }

    /** A wrong answer; too many of them send the link back to its first step. */
    private void miss(Store.User u, String field, String message) {
        Store.Link l = u.link;
        int left = store.data.limits.bankTries - ++l.misses;
        if (left <= 0) {
            l.step = 0;
            enter(u);
            throw restart("Too many incorrect answers. Let's start connecting " + l.bank.name + " again.");
        }
        throw fail(400, field, message + " " + left + (left == 1 ? " try" : " tries") + " left.");
    }

    private static boolean validRouting(String s) {
        if (!s.matches("[0-9]{9}")) return false;
        int[] w = {3, 7, 1};
        int sum = 0;
        for (int i = 0; i < 9; i++) sum += (s.charAt(i) - '0') * w[i % 3];
        return sum % 10 == 0;
    }

    // ---- answers

    private Map<String, Object> bankJson(Store.Bank b, String status) {
        return obj("id", b.id, "status", status, "name", b.name, "logo", b.logo,
                "primaryColor", b.primaryColor, "secondaryColor", b.secondaryColor);
    }

    private static Map<String, Object> item(String type, String name, String value, String placeholder, String text) {
        return obj("type", type, "name", name, "value", value, "placeholder", placeholder, "text", text);
    }

    private static Map<String, Object> label(String text) {
        return item("label", null, null, null, text);
    }

    /** An incomplete answer whose button sends the form back here, to /api/v1/accounts/<endpoint>.json. */
    private Map<String, Object> form(ApiStandIn.Req r, Store.Bank b, String button, String action, String endpoint,
            List<Object> items) {
        Map<String, Object> form = bankJson(b, "incomplete");
        form.put("button", obj("text", button, "action", action,
                "url", "http://" + r.host + "/api/v1/accounts/" + endpoint + ".json"));
        form.put("items", items);
        return form;
    }

    private Object answer(ApiStandIn.Req r, Store.User u) {
        Store.Link l = u.link;
        if (l == null) {
            Map<String, Object> done = bankJson(store.bank(u.bankId), "complete");
            done.put("user", store.userJson(u));
            done.put("skipSignupReferralScreen", false);
            return done;
        }
        Store.Bank b = l.bank;
        switch (l.current()) {
            case "credentials":
                return form(r, b, "Connect", "POST", "credentials", List.of(
                        label("Log in with your " + b.name + " online banking details."),
                        item("text", "login", null, "Username", null),
                        item("password", "password", null, "Password", null)));
            case "mfa":
                return form(r, b, "Verify", "PUT", "mfa",
                        List.of(label(b.mfa.question), item("text", "answer", null, "Your answer", null)));
            case "select":
                List<Object> items = new ArrayList<>();
                if (b.accounts.isEmpty()) {
                    items.add(label(b.name));
                    items.add(item("text", "accountNumber", null, "Account number", null));
                    items.add(item("text", "confirmAccountNumber", null, "Confirm account number", null));
                    items.add(item("text", "routingNumber", null, "Routing number", null));
                } else {
                    for (Store.Account a : b.accounts) {
                        items.add(item("radio", "accountNumber", a.display(), null, a.display()));
                    }
                    // The bank-name label comes last, so the radios aren't the final items.
                    items.add(label(b.name));
                }
                return form(r, b, "Use this account", "PATCH", "select", items);
            default:
                return bankJson(b, "polling");
        }
    }
}
