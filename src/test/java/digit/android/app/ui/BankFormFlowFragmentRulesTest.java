/*
 * Pins down how BankFormFlowFragment turns a bank form from the API into views and requests.
 * Before each test, an HttpServer starts on a free loopback port, and its URL goes into the
 * digit.api.host system property before AppActivity is built. Every path gets the JSON held in
 * answer, and each request is logged as "METHOD path body". Tests set answer with the builders at
 * the bottom, show the fragment through AppState, then read its views or the log. show clears the
 * log, so awaitSubmission only sees requests made since the latest form appeared.
 */
package digit.android.app.ui;

import static digit.android.app.ui.BankLinking.alert;
import static digit.android.app.ui.BankLinking.idle;
import static digit.android.app.ui.BankLinking.message;
import static digit.android.app.ui.BankLinking.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import digit.android.app.AppState;
import digit.android.app.R;
import digit.android.app.StandIn;
import digit.android.app.api.banks.ApiBanksResponse;
import digit.android.app.ui.view.BankSignupLabel;
import digit.android.app.ui.view.BankSignupPassword;
import digit.android.app.ui.view.BankSignupRadioField;
import digit.android.app.ui.view.BankSignupText;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the bank form flow rests on, for forms of any shape: a local host answers every call
 * with the form a test sets, and records what the app sent.
 */
@RunWith(RobolectricTestRunner.class)
public class BankFormFlowFragmentRulesTest {
    private HttpServer host;
    /**
     * answer and requests are used by the server's handler thread as well as the test thread.
     * volatile and a synchronized list make each write visible to the other thread.
     */
    private volatile String answer;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler covers every path, so the logo URL and the form's button URL get the same
        // body.
        host.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // Paths ending in .png get 404, and everything else gets 200. The logo test only
            // checks that the logo was requested.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith(".png") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        host.start();
        // Set before the activity is built so the app's first calls already come here.
        System.setProperty("digit.api.host", url());
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void stop() {
        System.clearProperty("digit.api.host");
        // The property is cleared so a later test does not reach this stopped port. Stopping with
        // a delay of 0 closes the server at once.
        host.stop(0);
    }

    @Test
    public void stateFlagsPickTheFirstRequest() {
        answer = form("POST", "", text("login"));
        // Each row pairs a Bundle flag with the request the fragment must make first. The empty
        // key sets no known flag and gives the accounts list.
        String[][] cases = {
                {"state_connecting", "GET /api/v1/accounts/status.json"},
                {"state_verifying", "GET /api/v1/accounts/status.json"},
                {"state_selecting_account", "GET /api/v1/accounts.json"},
                {"", "GET /api/v1/accounts.json"}};
        for (String[] c : cases) {
            requests.clear();
            Bundle flags = new Bundle();
            flags.putBoolean(c[0], true);
            show(flags);
            // The trailing space makes the path match in full. For the last row the log line is
            // "GET /api/v1/accounts.json " followed by an empty body.
            assertTrue(c[0], requests.get(0).startsWith(c[1] + " "));
        }
    }

    @Test
    public void formIsBuiltFromItemsAndStyledWithTheBankLogo() {
        // Eight items give six views. The two "kind" radios merge into one radio field, as do the
        // two "pin" radios, and the label between them stays its own view.
        answer = form("POST", ",'logo':{'medium':'" + url() + "/logo.png'}", label("Welcome"), text("login"),
                item("password", "password", null), radio("kind", "a"), radio("kind", "b"), label("After the radios"),
                radio("pin", "1"), radio("pin", "2"));
        show(new Bundle());
        LinearLayout fields = form().bankInfoFields;
        Class<?>[] expected = {BankSignupLabel.class, BankSignupText.class, BankSignupPassword.class,
                BankSignupRadioField.class, BankSignupLabel.class, BankSignupRadioField.class};
        assertEquals(expected.length, fields.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            assertSame(expected[i], fields.getChildAt(i).getClass());
        }
        EditText password = fields.getChildAt(2).findViewById(R.id.textField);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        LinearLayout kinds = fields.getChildAt(3).findViewById(R.id.radioGroup);
        assertEquals(2, kinds.getChildCount());
        // The first of the merged radios starts checked.
        assertTrue(((RadioButton) kinds.getChildAt(0).findViewById(R.id.radioButton)).isChecked());
        assertEquals("After the radios", ((TextView) fields.getChildAt(4).findViewById(R.id.labelField)).getText().toString());
        // Glide loads the logo into the toolbar
        assertEquals(View.VISIBLE, activity.centerImage.getVisibility());
        // The logo is answered with 404, so the request itself is the only sign the fragment asked
        // for it.
        StandIn.await(() -> requests.stream().anyMatch(r -> r.startsWith("GET /logo.png")));
    }

    @Test
    public void radiosEndingTheFormAreTheAccountChoiceAndAskForConfirmation() {
        // Picking the second account and submitting opens a confirmation that names the picked
        // value.
        answer = form("PATCH", "", label("Harbor"), radio("accountNumber", "Checking 1"), radio("accountNumber", "Checking 2"));
        show(new Bundle());
        // the account choice: its label leaves the form
        assertEquals(1, form().bankInfoFields.getChildCount());
        LinearLayout accounts = form().bankInfoFields.getChildAt(0).findViewById(R.id.radioGroup);
        accounts.getChildAt(1).findViewById(R.id.radioButton).performClick();
        submit();
        assertEquals("Your savings will move to and from account Checking 2.", message(alert()));
        // Declining sends nothing. Only the positive button sends the PATCH, carrying the picked
        // value.
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(requests.stream().noneMatch(r -> r.startsWith("PATCH")));
        submit();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JsonObject sent = awaitSubmission("PATCH");
        assertEquals("Checking 2", sent.get("accountNumber").getAsString());
    }

    @Test
    public void submitSendsTheRequestTheFieldNamesCallForWithTheButtonsMethodAndUrl() {
        // The field names decide the body. A POST nests its fields under "credentials" and keeps
        // the names as given, so "Login" stays capitalised. An "answer" field goes under "mfa".
        // "activateAccountId" sits at the top level beside bankId, which is taken from the form id
        // b1.
        answer = form("POST", "", text("Login"), item("password", "password", null));
        show(new Bundle());
        type(0, "saver");
        type(1, "secret");
        submit();
        JsonObject credentials = awaitSubmission("POST").getAsJsonObject("credentials");
        assertEquals("saver", credentials.get("Login").getAsString());
        assertEquals("secret", credentials.get("password").getAsString());

        answer = form("PUT", "", text("answer"));
        show(new Bundle());
        type(0, "maple");
        submit();
        assertEquals("maple", awaitSubmission("PUT").getAsJsonObject("mfa").get("answer").getAsString());

        answer = form("PUT", "", text("activateAccountId"));
        show(new Bundle());
        type(0, "acct-9");
        submit();
        JsonObject account = awaitSubmission("PUT");
        assertEquals("acct-9", account.get("activateAccountId").getAsString());
        assertEquals("b1", account.get("bankId").getAsString());
    }

    @Test
    public void backLeavesOnlyTheFirstPlainPageOfABankStart() {
        // Starting from BankLinking.connectScreen, the left toolbar image on a bank's first POST
        // page leads back to PlaidLinkFragment.
        activity = BankLinking.connectScreen();
        answer = form("POST", "", text("login"));
        showBank();
        assertEquals(View.VISIBLE, activity.leftImage.getVisibility());
        activity.leftImage.performClick();
        idle();
        assertTrue(shown(activity) instanceof PlaidLinkFragment);

        // The MFA form's button points at the accounts MFA endpoint instead of /form. That form,
        // the account-choice PATCH and the activation PUT all hide the left image, and Back only
        // moves the task to the back.
        String mfa = form("PUT", "", text("answer")).replace("/form", "/api/v1/accounts/mfa.json");
        for (String staying : new String[] {mfa, form("PATCH", "", text("accountNumber")), form("PUT", "", text("activateAccountId"))}) {
            answer = staying;
            showBank();
            assertEquals(View.GONE, activity.leftImage.getVisibility());
            assertStaysOnBack();
        }

        // After a login is submitted the next form arrives, here the same one with empty fields,
        // and on that later page Back also keeps the user in place.
        answer = form("POST", "", text("login"));
        showBank();
        type(0, "saver");
        submit();
        awaitSubmission("POST");
        StandIn.await(() -> field(0).getText().length() == 0);
        assertStaysOnBack();
    }

    private void assertStaysOnBack() {
        // Back must neither close nor replace the fragment. The task moves to the back and the
        // same instance is still shown.
        BankFormFlowFragment form = form();
        activity.onBackPressed();
        idle();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertSame(form, shown(activity));
    }

    private void show(Bundle arguments) {
        requests.clear();
        Object before = shown(activity);
        AppState.set(activity, AppState.BANK_FORM_FLOW, arguments);
        // Waits for a new BankFormFlowFragment with at least one field, so neither the earlier
        // fragment nor a form still loading ends the wait.
        StandIn.await(() -> shown(activity) != before && shown(activity) instanceof BankFormFlowFragment
                && form().bankInfoFields.getChildCount() > 0);
    }

    /** The "bank" argument: the flow starts from a chosen bank. */
    private void showBank() {
        // Bank is an inner class, so it can only be created through an ApiBanksResponse instance.
        ApiBanksResponse.Bank bank = new ApiBanksResponse().new Bank();
        bank.id = "b1";
        bank.name = "Test Bank";
        Bundle arguments = new Bundle();
        arguments.putSerializable("bank", bank);
        show(arguments);
        // The bank lookup is a GET with an empty body, so trim drops the space the log line leaves
        // after the path.
        assertEquals("GET /api/v1/banks/b1.json", requests.get(0).trim());
    }

    private JsonObject awaitSubmission(String method) {
        // Log lines look like "PUT /form {...}", and the JSON starts at the first brace. Because
        // show cleared the log, findFirst returns this form's submission.
        StandIn.await(() -> requests.stream().anyMatch(r -> r.startsWith(method + " /form")));
        String request = requests.stream().filter(r -> r.startsWith(method + " /form")).findFirst().get();
        return JsonParser.parseString(request.substring(request.indexOf('{'))).getAsJsonObject();
    }

    private BankFormFlowFragment form() {
        return (BankFormFlowFragment) shown(activity);
    }

    private EditText field(int index) {
        return form().bankInfoFields.getChildAt(index).findViewById(R.id.textField);
    }

    private void type(int index, String text) {
        field(index).setText(text);
    }

    private void submit() {
        form().continueButton.performClick();
        idle();
    }

    private String url() {
        // The server was bound to port 0, so the port it actually got is read back from it.
        return "http://127.0.0.1:" + host.getAddress().getPort();
    }

    /** A bank form whose button sends it to this host's /form. */
    private String form(String action, String extra, String... items) {
        // The JSON is written with single quotes, and the final replace turns them into double
        // quotes, so no value may contain an apostrophe. For example, form("POST", "",
        // text("login")) gives a form with one text item whose Next button POSTs to this host's
        // /form.
        return ("{'id':'b1','status':'incomplete','name':'Test Bank','primaryColor':'#0B4F8A','secondaryColor':'#083B67'"
                + extra + ",'button':{'text':'Next','action':'" + action + "','url':'" + url() + "/form'},'items':["
                + String.join(",", items) + "]}").replace('\'', '"');
    }

    private static String item(String type, String name, String value) {
        // quoted leaves null unquoted, so text("login") gives
        // {"type":"text","name":"login","value":null,"text":null,"placeholder":"login"}. The value
        // fills both value and text, and the name fills placeholder.
        return "{'type':'" + type + "','name':" + quoted(name) + ",'value':" + quoted(value) + ",'text':" + quoted(value)
                + ",'placeholder':" + quoted(name) + "}";
    }

    private static String quoted(String s) {
        return s == null ? "null" : "'" + s + "'";
    }

    private static String label(String text) {
        return item("label", null, text);
    }

    private static String text(String name) {
        return item("text", name, null);
    }

    private static String radio(String name, String value) {
        return item("radio", name, value);
    }
}
