// Part of the API stand-in (see ApiStandIn): the chat (messages, replies, keyboard) and the savings
// ledger and transfers it talks about.
package apistandin;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static apistandin.ApiStandIn.fail;
import static apistandin.Store.money;
import static apistandin.Store.obj;

/**
 * A posted message is stored and answered by command: its first word, or, when the last reply
 * asked for an amount, a bare amount. Replies are computed from the user's transfers and state.
 */
final class Chat {
    /** The commands the stand-in answers, with the help text for each. */
    private static final String[][] COMMANDS = {
            {"Balance", "shows your savings"},
            {"Save 20", "moves $20 to savings"},
            {"Withdraw 20", "moves $20 back to your bank"},
            {"Pause 7", "pauses saving for 7 days"},
            {"Unpause", "starts saving again"},
            {"Refer", "gets your invite link"},
            {"Help", "shows this list"},
    };

    private final Store store;

    Chat(Store store) {
        this.store = store;
    }

    /** The newest page below maxId, oldest first. */
    Object list(ApiStandIn.Req r) {
        int count = r.intQuery("count", 30, 100);
        long maxId = r.maxId();
        List<Store.Msg> mine = new ArrayList<>();
        for (Store.Msg m : store.messages) {
            if (m.userId.equals(r.user.id) && m.id < maxId) mine.add(m);
        }
        List<Object> page = new ArrayList<>();
        for (Store.Msg m : mine.subList(Math.max(0, mine.size() - count), mine.size())) {
            page.add(Store.msgJson(m));
        }
        return obj("messages", page);
    }

    Object post(ApiStandIn.Req r) {
        String text = ApiStandIn.Req.str(r.obj("message"), "body");
        if (text == null || text.trim().isEmpty()) throw fail(400, "error", "Please type a message.");
        store.addMessage(r.user, r.user.id, text.trim(), null, false);
        return Store.msgJson(reply(r.user, text.trim()));
    }

    private Store.Msg reply(Store.User u, String text) {
        String[] words = text.toLowerCase(Locale.US).split("\\s+", 2);
        String command = words[0];
        String arg = words.length > 1 ? words[1] : null;
        if (u.pendingCommand != null && text.matches("\\$?[0-9][0-9.,]*")) {
            command = u.pendingCommand;
            arg = text;
        }
        u.pendingCommand = null;
        switch (command) {
            case "balance":
                return balance(u);
            case "save":
            case "withdraw":
                return move(u, command, arg);
            case "pause":
                return pause(u, arg);
            case "unpause":
                if (!store.isPaused(u)) return say(u, "Saving isn't paused, so there's nothing to unpause.");
                u.digitSave = "on";
                u.unpauseAt = null;
                return say(u, "Welcome back! I'll start looking for money to save again.");
            case "cancel":
                return say(u, "OK, never mind.");
            case "refer":
                return say(u, "Invite friends with your link: https://" + store.data.referralHost + u.referralCode);
            case "help":
                return help(u, null);
            default:
                return help(u, text);
        }
    }

    private Store.Msg say(Store.User u, String text) {
        return store.addMessage(u, Store.BOT, text, null, false);
    }

    /** The text as a TextBubbleRow card, whose 'quoted' commands the app turns into links. */
    private Store.Msg sayWithLinks(Store.User u, String text) {
        Map<String, Object> card = obj("rows", List.of(obj("type", "TextBubbleRow", "text", text)));
        return store.addMessage(u, Store.BOT, text, card, false);
    }

    private Store.Msg help(Store.User u, String unknown) {
        StringBuilder sb = new StringBuilder(unknown == null ? "Here's what I can do:"
                : "Sorry, I don't know \"" + unknown + "\" yet. Here's what I can do:");
        for (String[] c : COMMANDS) sb.append("\n'").append(c[0]).append("' ").append(c[1]);
        return sayWithLinks(u, sb.toString());
    }

    private String ledgerId(Store.User u) {
        return "savings-" + u.id;
    }

    private static Map<String, Object> transactionRow(Store.Transfer t) {
        long amount = Store.signed(t);
        String display = (amount < 0 ? "- " : "+ ") + money(Math.abs(amount));
        return obj("_id", String.valueOf(t.id), "type", "Transaction",
                "text", t.reason + ("pending".equals(t.status) ? " (pending)" : ""),
                "money", Store.moneyJson(amount, display));
    }

    private static Map<String, Object> balanceRow(String title, long cents) {
        return obj("type", "SavingsBalanceHeader", "text", title, "money", Store.moneyJson(cents, money(cents)));
    }

    private Store.Msg balance(Store.User u) {
        long balance = store.balance(u);
        long pending = 0;
        List<Object> rows = new ArrayList<>();
        rows.add(balanceRow("Savings balance", balance));
        for (Store.Transfer t : store.transfersOf(u)) {
            if ("pending".equals(t.status)) pending += Store.signed(t);
            if (rows.size() < 4) rows.add(transactionRow(t));
        }
        String text = balance == 0 && rows.size() == 1 ? "You haven't saved anything yet."
                : "You have " + money(balance) + " saved.";
        if (pending != 0) text += " " + money(pending) + " more is pending.";
        return store.addMessage(u, Store.BOT, text, obj("ledgerId", ledgerId(u), "rows", rows), false);
    }

    private Store.Msg move(Store.User u, String command, String arg) {
        if (u.bankId == null) return say(u, "Connect your bank first, then I can move money for you.");
        boolean save = command.equals("save");
        if (arg == null) {
            u.pendingCommand = command;
            return say(u, "How much would you like to " + command + "?");
        }
        Long cents = Store.cents(arg);
        if (cents == null || cents <= 0) {
            u.pendingCommand = command;
            return say(u, "I couldn't read \"" + arg + "\" as an amount. How much would you like to " + command + "?");
        }
        long max = Store.cents(store.data.limits.maxTransfer);
        if (cents > max) return say(u, "I can move up to " + money(max) + " at a time.");
        long balance = store.balance(u);
        if (!save && cents > balance) {
            return say(u, "You have " + money(balance) + " saved, so I can't withdraw " + money(cents) + ".");
        }
        Store.Transfer t = store.addTransfer(u, save ? "deposit" : "withdrawal", cents,
                save ? "You asked me to save" : "You asked for a withdrawal", "completed", Instant.now());
        long now = store.balance(u);
        String text = (save ? "Done! I moved " + money(cents) + " to your savings."
                : "Done! " + money(cents) + " is on its way to " + u.accountName + ".")
                + " Your balance is now " + money(now) + ".";
        Map<String, Object> card = obj("ledgerId", ledgerId(u),
                "rows", List.of(transactionRow(t), balanceRow("New balance", now)));
        return store.addMessage(u, Store.BOT, text, card, save);
    }

    private Store.Msg pause(Store.User u, String arg) {
        if (u.bankId == null) return say(u, "There's nothing to pause until your bank is connected.");
        int max = store.data.limits.maxPauseDays;
        if (arg == null) {
            u.pendingCommand = "pause";
            return say(u, "For how many days should I pause saving?");
        }
        String days = arg.replaceAll("\\s*days?$", "");
        if (!days.matches("[0-9]{1,4}") || Integer.parseInt(days) < 1 || Integer.parseInt(days) > max) {
            u.pendingCommand = "pause";
            return say(u, "Please pick a number of days from 1 to " + max + ".");
        }
        u.digitSave = "paused";
        u.unpauseAt = Instant.now().plus(Integer.parseInt(days), ChronoUnit.DAYS);
        return sayWithLinks(u, "Saving is paused until " + Store.day(u.unpauseAt)
                + ". Reply 'Unpause' to start sooner.");
    }

    /** A DollarKeyboard or NumberKeyboard with force while a command waits for its amount. */
    Object keyboard(Store.User u) {
        String pending = u.pendingCommand;
        String type = pending == null ? "SuggestedKeyboard"
                : pending.equals("pause") ? "NumberKeyboard" : "DollarKeyboard";
        String placeholder = pending == null ? "Ask me anything"
                : pending.equals("pause") ? "Number of days" : "Amount to " + pending;
        List<Object> groups = new ArrayList<>();
        if (u.bankId == null) {
            groups.add(group("SUGGESTED", "Balance", "Help"));
        } else {
            groups.add(group("SUGGESTED", "Balance", store.isPaused(u) ? "Unpause" : "Pause", "Help"));
            groups.add(group("MOVE MONEY", "Save", "Save 10", "Withdraw"));
        }
        groups.add(group("MORE", "Refer"));
        return obj("keyboard", obj("type", type, "placeholder", placeholder, "force", pending != null,
                "responses", new ArrayList<>()), "responses", groups);
    }

    private static Map<String, Object> group(String name, String... commands) {
        List<Object> list = new ArrayList<>();
        for (String c : commands) list.add(obj("name", c, "action", c.toLowerCase(Locale.US)));
        return obj("groupName", name, "commands", list);
    }

    /** A summary row, then up to 100 transfers newest first; maxId pages on with older ones. */
    Object ledger(ApiStandIn.Req r) {
        String id = r.arg;
        if (!id.equals(ledgerId(r.user))) throw fail(404, "error", "There is no ledger " + id + ".");
        long maxId = r.maxId();
        List<Object> rows = new ArrayList<>();
        if (maxId == Long.MAX_VALUE) {
            long balance = store.balance(r.user);
            rows.add(obj("_id", id, "type", "FundSummary", "title", "Savings", "text", "Total saved",
                    "money", Store.moneyJson(balance, money(balance))));
        }
        int n = 0;
        for (Store.Transfer t : store.transfersOf(r.user)) {
            if (t.id >= maxId) continue;
            if (n++ == 100) break;
            long amount = Store.signed(t);
            rows.add(obj("_id", String.valueOf(t.id), "type", "Transfer", "text", t.reason, "status", t.status,
                    "date", t.createdAt.toEpochMilli(), "money", Store.moneyJson(amount, money(amount))));
        }
        return obj("rows", rows);
    }

    Object savings(ApiStandIn.Req r) {
        int count = r.intQuery("count", 20, 100);
        long maxId = r.maxId();
        List<Object> list = new ArrayList<>();
        for (Store.Transfer t : store.transfersOf(r.user)) {
            if (t.id >= maxId) continue;
            if (list.size() == count) break;
            list.add(obj("id", String.valueOf(t.id), "type", t.type, "amount", Store.plain(t.cents),
                    "reason", t.reason, "status", t.status,
                    "destination", "withdrawal".equals(t.type) ? "checking" : "savings",
                    "createdAt", Store.iso(t.createdAt)));
        }
        return obj("savings", list);
    }
}
