/*
 * Runs the chat screen: a message list that loads older history on pull, and an input area that
 * switches among the system soft keyboard, a scrollable panel of server-suggested command buttons,
 * and two on-screen numeric keypads for amounts and numbers. The nested KeyboardState enum does
 * the switching: each change hides every input view, runs the new mode's callback to show its own
 * views and size the root container, then persists the mode name in Prefs, while static fields
 * remember the last custom mode and the commands last drawn. Sent text is posted to the server,
 * the reply is appended, and a fresh keyboard description is fetched, which
 * updateKeyboardFromResponse may use to force a mode and rebuild the buttons. The root container
 * height is recomputed through DigitChatKeyboardLayoutManager on layout passes and text edits, and
 * keyboardIsOpen infers an open keyboard purely from that height.
 */
package digit.android.app.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Point;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.jakewharton.rxbinding.support.v4.widget.RxSwipeRefreshLayout;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.segment.analytics.Properties;

import digit.android.app.AppApplication;
import digit.android.app.BaseApplication;
import digit.android.app.Constants;
import digit.android.app.DigitAnalytics;
import digit.android.app.R;
import digit.android.app.api.Server;
import digit.android.app.api.keyboard.ApiKeyboardResponse;
import digit.android.app.api.ledger.LedgerDetailResponse;
import digit.android.app.api.messages.ApiMessagesResponse;
import digit.android.app.api.messages.ApiPostMessageRequest;
import digit.android.app.api.messages.Message;
import digit.android.app.api.referral.ApiReferralResponse;
import digit.android.app.base.util.Alerts;
import digit.android.app.base.util.Keyboards;
import digit.android.app.base.util.Prefs;
import digit.android.app.base.util.Views;
import digit.android.app.ui.AppActivity;
import digit.android.app.ui.BaseRxFragment;
import digit.android.app.ui.ImportantNoticeFragment;
import digit.android.app.ui.LedgerDetailFragment;
import digit.android.app.ui.RevealCircleFragment;
import digit.android.app.ui.view.DigitChatKeyboardLayoutManager;
import digit.android.app.ui.view.DigitNumericKeyboard;
import digit.android.app.ui.view.EditTextBackEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatFragment extends BaseRxFragment
        implements Constants, AppActivity.OnBackPressed,
        ViewTreeObserver.OnGlobalLayoutListener,
        ChatMessageAdapter.ChatMessageViewInteraction,
        RevealCircleFragment.RevealCircleAnimatorListener {

    /**
     * First character of the dollar_sign string; the dollar field watcher puts it in front of a
     * lone typed character.
     */
    private final char CURRENCY_SYMBOL;
    /**
     * Colour of the Cancel label shown in the dollar and number modes.
     */
    private final int COLOR_BLUE_TEXT;

    /**
     * Static so the enum callbacks and keyboardIsOpen can read it without a fragment reference. It
     * stays zero until getCustomHeightForRootView runs with an attached activity.
     */
    static int windowSizeHeight;
    /**
     * AppActivity form of the host, set in onCreateView. Error alerts and the text-watcher height
     * update check it for null before using it.
     */
    AppActivity activity;
    /**
     * Set true on resume and when a hide reveal animation ends; set false on pause, on stop and
     * when a show reveal animation starts.
     */
    boolean isFragmentVisible = false;

    SwipeRefreshLayout swipeRefreshLayout;

    RecyclerView recyclerView;
    /**
     * True from the start of a drag until the list goes idle; the settling phase leaves it
     * unchanged. The touch interceptor and the height update both read it.
     */
    private boolean recyclerViewIsScrolling = false;

    ImageView keyboardSelector;
    View keyboardSelectorSeparator;

    TextView keyboardLabel;

    EditText dollarEditText;

    EditText digitEditText;

    EditTextBackEvent textEditText;

    View execute;

    ImageView sendImage;

    TextView executeText;

    HorizontalScrollView commandKeyboardContainer;

    LinearLayout commandKeyboardLayout;

    KeyboardView digitKeyboardView;

    KeyboardView dollarKeyboardView;

    LinearLayout inputToolbar;

    FrameLayout rootView;

    LinearLayout allKeyboardContainer;

    ImageButton closeButton;

    /**
     * Four input modes. Each constant carries the name stored under KEYBOARD_STATE and a callback
     * that newState runs after every input view has been hidden, so a callback only has to show
     * what its own mode uses. The boolean passed to the callback says whether to show that mode's
     * panel; for DEFAULT it means raising the system soft keyboard.
     */
    private enum KeyboardState {
        SUGGESTED("SuggestedKeyboard", (f, showNewKeyboard) -> {
            // Root height is the remembered soft-keyboard height, or the 52% fallback while the
            // layout manager has stored none yet.
            int heightToBeSet = DigitChatKeyboardLayoutManager.getInstance()
                    .getHeightForViewWhenSoftKeyboardIsShown();
            if (heightToBeSet == 0) {
                heightToBeSet = windowSizeHeight;
            }

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                    f.rootView.getLayoutParams();
            // Read before the new height is applied, because keyboardIsOpen compares the root's
            // current layout height. The slide-up animation therefore plays only when the panel
            // appears from a closed keyboard area, not when switching between open modes.
            boolean isAnimationRequired = !f.keyboardIsOpen(f.rootView);
            layoutParams.height = heightToBeSet;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            f.rootView.setLayoutParams(layoutParams);

            f.keyboardSelector.setVisibility(View.VISIBLE);
            f.keyboardSelector.setImageResource(R.drawable.ic_alt_keyboard_close);
            f.keyboardSelectorSeparator.setVisibility(View.VISIBLE);
            f.keyboardLabel.setVisibility(View.VISIBLE);

            f.digitEditText.setVisibility(View.INVISIBLE);
            if(showNewKeyboard) {
                if (isAnimationRequired) {
                    Animation slide_up = AnimationUtils.loadAnimation(BaseApplication.context,
                            R.anim.slide_up);
                    f.commandKeyboardContainer.startAnimation(slide_up);
                }
                f.commandKeyboardContainer.setVisibility(View.VISIBLE);
            }
            // The send icon is blue only while the text field holds text, matching what the text
            // watcher in onCreateView sets.
            int imageId = f.textEditText.length() > 0
                    ? R.drawable.ic_send_blue : R.drawable.ic_send_gray_48px;
            f.sendImage.setImageResource(imageId);

            // Only with an attached activity: focus moves to the digit field and the system
            // keyboard is hidden so the command panel takes its place.
            if(f.getLifecycleActivity() != null) {
                f.digitEditText.requestFocus();
                Keyboards.hideKeyboard(f.getLifecycleActivity());
            }

            // Keeps the newest message in view after the list area shrinks; an empty list has no
            // last position, so the scroll is skipped.
            if(f.adapter.getItemCount() > 0) {
                f.recyclerView.scrollToPosition(f.adapter.getItemCount() - 1);
            }
        }),
        DOLLAR("DollarKeyboard", (f, showNewKeyboard) -> {
            // Dollar and number modes take the height stored under CHAT_LAYOUT_HEIGHT rather than
            // the layout manager's soft-keyboard height, with the same 52% fallback when it is
            // zero.
            int heightToBeSet = Prefs.getInt(R.string.CHAT_LAYOUT_HEIGHT);
            if (heightToBeSet == 0) {
                heightToBeSet = windowSizeHeight;
            }

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                    f.rootView.getLayoutParams();
            layoutParams.height = heightToBeSet;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            f.rootView.setLayoutParams(layoutParams);

            // Rebuilds the keypad so its key height follows the custom keyboard height as
            // currently stored.
            f.setupDollarKeyboard();
            f.executeText.setVisibility(View.VISIBLE);
            f.executeText.setText(R.string.cancel);
            f.executeText.setTextColor(f.COLOR_BLUE_TEXT);
            f.executeText.setVisibility(View.VISIBLE);
            f.sendImage.setVisibility(View.GONE);

            f.dollarEditText.setVisibility(View.VISIBLE);
            // Each entry starts empty, which makes the dollar text watcher show the Cancel label.
            f.dollarEditText.setText("");
            f.dollarEditText.requestFocus();
            if(showNewKeyboard) {
                f.dollarKeyboardView.setVisibility(View.VISIBLE);
            }

            if(f.getLifecycleActivity() != null) {
                Keyboards.hideKeyboard(f.getLifecycleActivity());
            }


            if(f.adapter.getItemCount() > 0) {
                f.recyclerView.scrollToPosition(f.adapter.getItemCount() - 1);
            }
        }),
        NUMBER("NumberKeyboard", (f, showNewKeyboard) -> {
            int heightToBeSet = Prefs.getInt(R.string.CHAT_LAYOUT_HEIGHT);
            if (heightToBeSet == 0) {
                heightToBeSet = windowSizeHeight;
            }

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                    f.rootView.getLayoutParams();
            layoutParams.height = heightToBeSet;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            f.rootView.setLayoutParams(layoutParams);

            // Same steps as DOLLAR, but with the digit field and the digit keypad; both keypads
            // are built from one keyboard XML.
            f.setupDigitKeyboard();
            f.executeText.setVisibility(View.VISIBLE);
            f.executeText.setText(R.string.cancel);
            f.executeText.setTextColor(f.COLOR_BLUE_TEXT);
            f.executeText.setVisibility(View.VISIBLE);
            f.sendImage.setVisibility(View.GONE);

            f.digitEditText.setVisibility(View.VISIBLE);
            f.digitEditText.setText("");
            f.digitEditText.requestFocus();
            if(showNewKeyboard) {
                f.digitKeyboardView.setVisibility(View.VISIBLE);
            }

            if(f.getLifecycleActivity() != null) {
                Keyboards.hideKeyboard(f.getLifecycleActivity());
            }

            if(f.adapter.getItemCount() > 0) {
                f.recyclerView.scrollToPosition(f.adapter.getItemCount() - 1);
            }
        }),
        /**
         * Here the flag decides whether to raise the system soft keyboard. When it is false the
         * text field is still shown, but it loses focus further down.
         */
        DEFAULT("DefaultKeyboard", (f, showDefaultAndroidKeyboard) -> {
            f.keyboardSelector.setVisibility(View.VISIBLE);
            f.keyboardSelectorSeparator.setVisibility(View.VISIBLE);
            f.keyboardSelector.setImageResource(R.drawable.ic_alt_keyboard);

            f.textEditText.setVisibility(View.VISIBLE);
            f.textEditText.requestFocus();

            f.executeText.setVisibility(View.GONE);
            f.sendImage.setVisibility(View.VISIBLE);

            if (f.getLifecycleActivity() != null) {
                // Show the soft keyboard, then again on the UI thread, storing the resulting layout height
                if (showDefaultAndroidKeyboard) {
                    Keyboards.showKeyboard(f.getLifecycleActivity());
                    // A TimerTask runs on the timer's own background thread, so the view work is
                    // posted back with runOnUiThread.
                    Timer t = new Timer();
                    t.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            f.getLifecycleActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Keyboards.showKeyboard(f.getLifecycleActivity());
                                    DigitChatKeyboardLayoutManager.getInstance().storeKeyboardLayoutHeights(
                                            f.rootView, f.getLifecycleActivity().getWindowManager()
                                                    .getDefaultDisplay());
                                    // Unlike the custom modes, a zero stored height falls back to
                                    // MATCH_PARENT here, giving the chat the full height.
                                    int heightToBeSet = Prefs.getInt(R.string.CHAT_LAYOUT_HEIGHT);
                                    if (heightToBeSet == 0) {
                                        heightToBeSet = ViewGroup.LayoutParams.MATCH_PARENT;
                                    }

                                    LinearLayout.LayoutParams layoutParams =
                                            (LinearLayout.LayoutParams)
                                            f.rootView.getLayoutParams();
                                    layoutParams.height = heightToBeSet;
                                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                    f.rootView.setLayoutParams(layoutParams);
                                }
                            });
                        }
                    }, 0);
                }
            }

            if (!showDefaultAndroidKeyboard) {
                f.textEditText.clearFocus();
            }

            if(f.adapter.getItemCount() > 0) {
                f.recyclerView.scrollToPosition(f.adapter.getItemCount() - 1);
            }
        });

        /**
         * Group names and command names of the button panel last drawn, shared by every fragment
         * instance. shouldUpdateSuggestedKeyboard compares a new response against them to avoid
         * rebuilding identical buttons.
         */
        static ArrayList<String> currentKeyboardGroupNames = new ArrayList<>(5);
        static ArrayList<String> currentKeyboardCommands = new ArrayList<>(15);

        /**
         * Last non-DEFAULT mode entered; switchKeyboard returns to it when leaving DEFAULT.
         */
        public static KeyboardState lastDigitKeyboardState;

        final String name;
        final ChatFragmentRunnable onStateChanged;

        KeyboardState(String name, ChatFragmentRunnable onStateChanged) {
            this.name = name;
            this.onStateChanged = onStateChanged;
        }

        static void newState(KeyboardState next, ChatFragment f) {
            newState(next, f, true);
        }

        /**
         * Steps run in a fixed order: analytics, store the mode, hide all input views, run the
         * mode's callback, persist the name, remember a custom mode. Every mode except SUGGESTED
         * is tracked as closing the custom keyboard, DOLLAR and NUMBER included.
         */
        static void newState(KeyboardState next, ChatFragment f, boolean showNewKeyboard) {
            if(next == SUGGESTED) {
                DigitAnalytics.getInstance().track(f.getContext(), "Clicked Custom Keyboard");
            } else {
                DigitAnalytics.getInstance().track(f.getContext(), "Clicked Closed Custom Keyboard");
            }
            f.keyboardState = next;
            f.setKeyboardDefaultState();
            next.onStateChanged.run(f, showNewKeyboard);

            Prefs.put(R.string.KEYBOARD_STATE, next.name);
            if(next != DEFAULT) {
                lastDigitKeyboardState = next;
            }
        }

        /**
         * Toggle behind the selector icon: from DEFAULT it goes to the last custom mode (SUGGESTED
         * if none has been entered), from any other mode it goes to DEFAULT.
         */
        static void switchKeyboard(ChatFragment f) {
            KeyboardState newKeyboardState = f.keyboardState == DEFAULT
                    ? getLastDigitKeyboardState() : DEFAULT;
            newState(newKeyboardState, f);
        }


        /**
         * Looks the mode up by its stored name. A null or unknown name, such as an unset
         * preference, gives DEFAULT.
         */
        public static KeyboardState from(String name) {
            for (KeyboardState type : KeyboardState.values()) {
                if (type.name.equals(name)) {
                    return type;
                }
            }
            return DEFAULT;
        }

        /**
         * Clearing the group names makes the next shouldUpdateSuggestedKeyboard return true, so
         * the buttons are rebuilt on the next keyboard response.
         */
        static void clearCurrentState(ChatFragment f) {
            f.hideCurrentKeyboardIfVisible();
            currentKeyboardGroupNames.clear();
        }

        public static void updateKeyboardCommandsAndGroupNames(ApiKeyboardResponse apiKeyboardResponse) {
            currentKeyboardGroupNames.clear();
            currentKeyboardCommands.clear();
            currentKeyboardGroupNames.addAll(apiKeyboardResponse.groupNames());
            currentKeyboardCommands.addAll(apiKeyboardResponse.allCommandNames());
        }

        /**
         * A rebuild is skipped only when the group names match in the same order and the command
         * names match as sets, ignoring order and duplicates. Example: stored commands [A, B]
         * against a response with [B, A, A] and the same groups gives no rebuild. With no groups
         * stored it always rebuilds.
         */
        static boolean shouldUpdateSuggestedKeyboard(ApiKeyboardResponse apiKeyboardResponse) {
            boolean shouldUpdate = true;
            if(!currentKeyboardGroupNames.isEmpty()) {
                HashSet<String> currentKeyboardCommandsSet = new HashSet<>(currentKeyboardCommands);
                HashSet<String> commandsFromResponseSet =
                        new HashSet<>(apiKeyboardResponse.allCommandNames());
                boolean groupNamesAreSame =
                        currentKeyboardGroupNames.equals(apiKeyboardResponse.groupNames());
                boolean commandsAreSame =
                        currentKeyboardCommandsSet.equals(commandsFromResponseSet);
                shouldUpdate = !(groupNamesAreSame && commandsAreSame);
            }
            return shouldUpdate;
        }

        /**
         * Falls back to SUGGESTED until a custom mode has been entered.
         */
        public static KeyboardState getLastDigitKeyboardState() {
            return lastDigitKeyboardState == null ? SUGGESTED : lastDigitKeyboardState;
        }

        private interface ChatFragmentRunnable {
            void run(ChatFragment f, boolean showNewKeyboard);
        }
    }

    /**
     * The adapter gets this fragment as its callback for taps on messages, which arrive in the two
     * interaction methods further down.
     */
    private final ChatMessageAdapter adapter = new ChatMessageAdapter(this);

    /**
     * Restored from the name newState last persisted, so the mode survives recreation of the
     * fragment; an unset or unknown value gives DEFAULT.
     */
    private KeyboardState keyboardState = KeyboardState.from(
            Prefs.getString(R.string.KEYBOARD_STATE));

    /**
     * Shared by both numeric keypads. A key acts on whatever EditText currently holds window
     * focus, which the DOLLAR and NUMBER callbacks set to their own field.
     */
    private KeyboardView.OnKeyboardActionListener keyboardActionListener =
            new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            if(getLifecycleActivity() == null) {
                return;
            }
            Activity activity = getLifecycleActivity();
            if (activity != null) {
                View focus = activity.getWindow().getCurrentFocus();
                if (focus != null && EditText.class.isAssignableFrom(focus.getClass())) {
                    focus.setHapticFeedbackEnabled(true);
                    focus.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
                            HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    EditText editText = (EditText) focus;
                    Editable editable = editText.getText();
                    int start = editText.getSelectionStart();
                    // Code -1 works as backspace, deleting the character before the cursor; at the
                    // start of the field it does nothing. Any other code is inserted at the cursor
                    // as the character with that code, for example the code of '7' inserts '7'.
                    if (primaryCode == -1) {
                        if (editable != null && start > 0) {
                            editable.delete(start - 1, start);
                        }
                    } else {
                        editable.insert(start, Character.toString((char) primaryCode));
                    }
                }
            }

            }

        @Override
        public void onPress(int primaryCode) {

        }

        @Override
        public void onRelease(int primaryCode) {

        }

        @Override
        public void onText(CharSequence text) {

        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeUp() {

        }
    };

    /**
     * Resources are read through the application context because a fragment has no context of its
     * own until it is attached.
     */
    public ChatFragment() {
        Resources resources = AppApplication.context.getResources();
        CURRENCY_SYMBOL = resources.getString(R.string.dollar_sign).charAt(0);
        COLOR_BLUE_TEXT = resources.getColor(R.color.chatCancelText);
    }

    /**
     * An empty argument bundle is always set so onCreateView can read fromSignUp without a null
     * check; an absent key reads as false.
     */
    public static ChatFragment newInstance() {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applied before inflation so the inflated views pick up the green highlight style.
        getContext().getTheme().applyStyle(R.style.AppTheme_colorControlHighlight_green, true);

        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        view = Views.setAppDefaultTypeface(view);
        // Fills the view fields through the generated ViewBinder; every line below depends on
        // those fields.
        ButterKnife.bind(this, view);
        activity = AppActivity.getAppActivity(getLifecycleActivity());
        if (ImportantNoticeFragment.shouldShow()) {
            getChildFragmentManager().beginTransaction().replace(R.id.importantNoticeContainer, ImportantNoticeFragment.newInstance()).commit();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Stacking from the end keeps the newest messages at the bottom of the list.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Must run before any mode callback reads windowSizeHeight.
        getCustomHeightForRootView();
        // Stays hidden until the first keyboard response arrives through the request chain in
        // onResume.
        allKeyboardContainer.setVisibility(View.GONE);
        // The interceptor always returns false, so it only watches touches and never takes them
        // away from the list.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                //hide the keyboard when a drag passes below the input toolbar
                if(recyclerViewIsScrolling && scrollPointYPassedKeyboardInputToolbar(e)) {
                    hideCurrentKeyboardIfVisible();
                }
                return false;
            }

            private boolean scrollPointYPassedKeyboardInputToolbar(MotionEvent e) {
                int[] inputToolbarPosition = new int[2];
                inputToolbar.getLocationOnScreen(inputToolbarPosition);
                int inputToolbarY = inputToolbarPosition[1];
                // Raw screen Y is compared with the toolbar's top edge, also in screen
                // coordinates; a larger value means the finger has moved below that edge.
                return e.getRawY() > inputToolbarY;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    recyclerViewIsScrolling = true;
                } else if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerViewIsScrolling = false;
                }
            }
        });
        // The editor action sends the trimmed text and clears the field. Blank input sends
        // nothing, and the action is consumed either way.
        textEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (textEditText.getText().toString().trim().length() > 0) {
                    sendText(textEditText.getText().toString().trim());
                    textEditText.setText("");
                }
                return true;
            }
        });

        if(getLifecycleActivity() != null) {
            DigitAnalytics.getInstance().track(getLifecycleActivity(), "Viewed Messages");
        }

        // Pull-to-refresh asks for messages before the adapter's first id, which is older history.
        RxSwipeRefreshLayout.refreshes(swipeRefreshLayout)
                .compose(bindToLifecycle())
                .subscribe(v ->
                        Server.getApi().messages(adapter.getFirstId(), new Callback<ApiMessagesResponse>() {
                            @Override
                            public void success(final ApiMessagesResponse apiMessagesResponse, Response response) {
                                // Inserting from last to first keeps the response order: for [a,
                                // b, c], c goes in first, then b before it, then a, giving a, b, c
                                // ahead of the messages already shown.
                                for(int i = apiMessagesResponse.messages.length - 1; i >= 0; i--) {
                                    Message message = apiMessagesResponse.messages[i];
                                    ChatFragment.this.adapter.addToBeginning(message);
                                }
                                adapter.notifyDataSetChanged();
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                swipeRefreshLayout.setRefreshing(false);
                                if(activity != null) {
                                    new Alerts(Alerts.Type.ERROR).withMessage(Server.getMessage(error)).show(activity);
                                }
                            }
                        }));

        RxView.clicks(keyboardSelector)
                .compose(bindToLifecycle())
                .subscribe(v -> KeyboardState.switchKeyboard(this));


        // The execute button depends on the mode. In DOLLAR and NUMBER an empty field sends the
        // word Cancel, otherwise the trimmed entry, and in both cases the mode returns to
        // SUGGESTED once the follow-up keyboard fetch succeeds. DEFAULT sends only non-blank text.
        // SUGGESTED has no case, so the click does nothing there.
        RxView.clicks(execute)
                .compose(bindToLifecycle())
                .subscribe(v -> {
                    switch (keyboardState) {
                        case DOLLAR:
                            String dollarText = dollarEditText.getText().toString().trim();
                            dollarEditText.setText("");
                            if (dollarText.length() == 0) {
                                sendText("Cancel", () -> KeyboardState.newState(KeyboardState.SUGGESTED, this), null);
                            } else {
                                sendText(dollarText, () -> KeyboardState.newState(KeyboardState.SUGGESTED, this), null);
                            }
                            break;
                        case NUMBER:
                            String numberText = digitEditText.getText().toString().trim();
                            digitEditText.setText("");
                            if (numberText.length() == 0) {
                                sendText("Cancel", () -> KeyboardState.newState(KeyboardState.SUGGESTED, this), null);
                            } else {
                                sendText(numberText, () -> KeyboardState.newState(KeyboardState.SUGGESTED, this), null);
                            }
                            break;
                        case DEFAULT:
                            String defaultText = textEditText.getText().toString().trim();
                            if (defaultText.length() > 0) {
                                textEditText.setText("");
                                sendText(defaultText);
                            }
                            break;
                    }
                });
        textEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        textEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With an attached activity, each edit re-stores the keyboard heights, which can
                // resize the root view.
                if (activity != null) {
                    storeNewKeyboardHeightAndupdateRootViewHeight(rootView);
                }

                int sendImageResource;
                // With text, the icon is blue with a ripple background; when empty it turns grey
                // and any background is removed.
                if (textEditText.length() > 0) {
                    sendImageResource = R.drawable.ic_send_blue;
                    sendImage.setBackground(getResources().getDrawable(R.drawable.blue_ripple));
                } else {
                    sendImageResource = R.drawable.ic_send_gray_48px;
                    if(sendImage.getBackground() != null) {
                        sendImage.setBackground(null);
                    }
                }
                sendImage.setImageResource(sendImageResource);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        RxView.clicks(closeButton).compose(bindToLifecycle()).subscribe(v -> {
            getLifecycleActivity().finish();
        });

        textEditText.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                ChatFragment.this.onBackPressed();
            }
        });

        // Tapping the text field while messages exist switches to DEFAULT, which raises the soft
        // keyboard. Returning false lets the field still handle the touch and place the cursor.
        textEditText.setOnTouchListener((v, motionEvent) -> {
            if(motionEvent.getAction() == MotionEvent.ACTION_UP && adapter.getItemCount() > 0) {
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                KeyboardState.newState(KeyboardState.DEFAULT, this);
            }
            return false;
        });

        // Each of these watchers acts only in its own mode, so text that another mode's callback
        // sets or clears is ignored here.
        RxTextView.textChanges(textEditText).compose(bindToLifecycle())
                .subscribe(charSequence -> {
                    if (keyboardState == KeyboardState.DEFAULT) {
                        executeText.setText(R.string.send);
                        sendImage.setVisibility(View.VISIBLE);
                        executeText.setVisibility(View.GONE);
                    }
                }
                );

        // An empty entry shows Cancel; any entry shows the blue send icon in its place.
        RxTextView.textChanges(digitEditText).compose(bindToLifecycle())
                .subscribe(charSequence -> {
                    if(keyboardState == KeyboardState.NUMBER) {
                        if (charSequence.length() == 0) {
                            executeText.setText(R.string.cancel);
                            executeText.setVisibility(View.VISIBLE);
                            sendImage.setVisibility(View.GONE);
                        } else {
                            executeText.setVisibility(View.GONE);
                            sendImage.setVisibility(View.VISIBLE);
                            sendImage.setImageResource(R.drawable.ic_send_blue);
                        }
                    }
                });

        RxTextView.textChanges(dollarEditText).compose(bindToLifecycle())
                .subscribe(charSequence -> {
                    if(keyboardState == KeyboardState.DOLLAR) {
                        switch (charSequence.length()) {
                            case 0:
                                executeText.setText(R.string.cancel);
                                executeText.setVisibility(View.VISIBLE);
                                sendImage.setVisibility(View.GONE);
                                break;
                            // A single character means either only the symbol is left or a first
                            // character was typed. A lone symbol is cleared; anything else gets
                            // the symbol in front, so '5' becomes '$5' with the cursor at the end.
                            // Each setText makes this handler run again with the new text. This
                            // case has no break and continues into default.
                            case 1:
                                if(charSequence.charAt(0) == CURRENCY_SYMBOL) {
                                    dollarEditText.setText("");
                                } else {
                                    dollarEditText.setText(CURRENCY_SYMBOL + String.valueOf(charSequence));
                                    dollarEditText.setSelection(dollarEditText.getText().length());
                                }
                            default:
                                executeText.setVisibility(View.GONE);
                                sendImage.setVisibility(View.VISIBLE);
                                break;
                        }
                        if (charSequence.length() == 0) {
                            executeText.setText(R.string.cancel);
                            executeText.setVisibility(View.VISIBLE);
                            sendImage.setVisibility(View.GONE);
                        } else {
                            executeText.setVisibility(View.GONE);
                            sendImage.setImageResource(R.drawable.ic_send_blue);
                            sendImage.setVisibility(View.VISIBLE);
                        }
                    }
                        });

        // The root starts at the stored soft-keyboard height; onResume later resets it to
        // MATCH_PARENT.
        updateRootViewHeight(rootView, false);
        setupDigitKeyboard();
        setupDollarKeyboard();
        setKeyboardDefaultState();
        // After sign-up the suggested panel opens on a 10 ms timer, posted back to the UI thread.
        // Otherwise DEFAULT is entered without raising the soft keyboard.
        if(getArguments().getBoolean("fromSignUp")) {
            //remove the argument so the suggested keyboard is only opened once
            getArguments().remove("fromSignUp");
            Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    ChatFragment.this.getLifecycleActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardState.newState(KeyboardState.SUGGESTED, ChatFragment.this);
                        }
                    });
                }
            }, 10);
        } else {
            KeyboardState.newState(KeyboardState.DEFAULT, this, false);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        isFragmentVisible = true;
        // Full height on resume means keyboardIsOpen reads as closed until some mode sets a
        // keyboard height.
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) rootView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        rootView.setLayoutParams(layoutParams);
        if (activity != null) {
            Keyboards.hideKeyboard(activity);
            View contentView = getLifecycleActivity().getWindow().getDecorView()
                    .findViewById(android.R.id.content);
            // Paired with the removal in onPause, so only a resumed fragment reacts to layout
            // passes.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        // The requests form a chain: messages, then keyboard, then referral, each started only
        // after the previous one succeeds. A failed keyboard request closes the activity when its
        // alert is dismissed; a failed referral is ignored.
        Server.getApi().messages(null, new Callback<ApiMessagesResponse>() {
            @Override
            public void success(final ApiMessagesResponse apiMessagesResponse, Response response) {
                adapter.init(apiMessagesResponse);
                Server.getApi().keyboard(new Callback<ApiKeyboardResponse>() {
                    @Override
                    public void success(ApiKeyboardResponse apiKeyboardResponse, Response response) {
                        updateKeyboardFromResponse(apiKeyboardResponse);
                        // The input area becomes visible only after the keyboard data has been
                        // applied.
                        allKeyboardContainer.setVisibility(View.VISIBLE);
                        Server.getApi().referral(new Callback<ApiReferralResponse>() {
                            @Override
                            public void success(ApiReferralResponse apiReferralResponse, Response response) {
                                apiReferralResponse.save();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                            }
                        });
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if(activity != null) {
                            new Alerts(Alerts.Type.ERROR)
                                    .withMessage(Server.getMessage(error))
                                    .onDismiss(() -> activity.finish())
                                    .show(activity);
                        }
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                Activity activity = getLifecycleActivity();
                if(activity != null) {
                    new Alerts(Alerts.Type.ERROR).withMessage(Server.getMessage(error)).show(activity);
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Undoes the listener added in onResume; clearCurrentState then hides any open keyboard
        // area and clears the group names, so the buttons are rebuilt on the next resume.
        removeContentViewGlobalLayoutListener();
        super.onPause();
        KeyboardState.clearCurrentState(this);
        isFragmentVisible = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isFragmentVisible = false;
    }

    private void removeContentViewGlobalLayoutListener() {
        View contentView = getLifecycleActivity().getWindow().getDecorView()
                .findViewById(android.R.id.content);
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public boolean onBackPressed() {
        return hideCurrentKeyboardIfVisible();
    }

    /**
     * Returns whether the keyboard area was open, which onBackPressed reports as the back press
     * being handled. A custom mode is remembered and swapped for DEFAULT without raising the soft
     * keyboard. Hiding the system keyboard is posted to the list's message queue, so it runs after
     * this pass. Last, the root returns to full height, which makes keyboardIsOpen read false.
     */
    private boolean hideCurrentKeyboardIfVisible() {
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) rootView.getLayoutParams();
        boolean keyboardIsOpen = keyboardIsOpen(rootView);
        if (keyboardIsOpen) {
            if (keyboardState != KeyboardState.DEFAULT) {
                KeyboardState.lastDigitKeyboardState = keyboardState;
                KeyboardState.newState(KeyboardState.DEFAULT, this, false);
            }
            final Activity lifecycleActivity = getLifecycleActivity();
            if(lifecycleActivity != null) {
                recyclerView.post(() -> {
                    Keyboards.hideKeyboard(lifecycleActivity);
                    textEditText.clearFocus();
                });
            }
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rootView.setLayoutParams(layoutParams);
        }
        return keyboardIsOpen;
    }

    /**
     * Hides all eleven input views. newState calls this before each mode callback, so each
     * callback only re-shows its own views.
     */
    private void setKeyboardDefaultState() {
        for (View view : new View[]{keyboardSelectorSeparator, keyboardSelector, keyboardLabel,
                dollarEditText, digitEditText, textEditText, executeText,
                sendImage, commandKeyboardContainer, digitKeyboardView, dollarKeyboardView}) {
            view.setVisibility(View.GONE);
        }
    }

    ////
    //Fallback chat height: 52% of the display height
    ////
    private void getCustomHeightForRootView() {
        if(getLifecycleActivity() != null) {
            Point size = new Point();
            Display display = getLifecycleActivity().getWindowManager().getDefaultDisplay();
            display.getSize(size);
            // For example, a display 2000 px tall gives 1040 px; the integer arithmetic drops any
            // fraction.
            windowSizeHeight = 52 * size.y / 100;
        }
    }

    /**
     * Public entry for sending text; analytics then records the current mode's name as the input
     * type.
     */
    public void sendText(final String message) {
        sendText(message, null);
    }

    private void sendText(final String message, String inputSource) {
        sendText(message, null, inputSource);
    }

    /**
     * The outgoing text is added to the list at once, before the server answers. On success, and
     * only while attached, the server's reply message is appended, handed to the review manager,
     * and a new keyboard is fetched. onSuccess runs before the keyboard update, so a forced
     * keyboard in that response overrides the mode onSuccess sets. While detached the reply is not
     * shown.
     */
    private void sendText(final String message, final Runnable onSuccess, String inputSource) {
        Properties props = new Properties();
        props.put("type", inputSource == null ? keyboardState.name : inputSource);
        props.put("command", message);
        if(getLifecycleActivity() != null) {
            DigitAnalytics.getInstance().track(getLifecycleActivity(), "Sent Message", props);
        }
        final ApiPostMessageRequest apiPostMessageRequest = new ApiPostMessageRequest(message);
        adapter.addToEnd(apiPostMessageRequest.message);
        recyclerView.scrollToPosition(adapter.getItemCount()-1);
        Server.getApi().postMessage(apiPostMessageRequest, new Callback<Message>() {
            @Override
            public void success(Message message, Response response) {
                final Activity activity = getLifecycleActivity();
                if (activity != null) {
                    adapter.addToEnd(message);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    ChatFragment.this.activity.getReviewDigitManager().handleDigitResponse(message, ChatFragment.this.activity);
                    Server.getApi().keyboard(new Callback<ApiKeyboardResponse>() {
                        @Override
                        public void success(ApiKeyboardResponse apiKeyboardResponse, Response response) {
                            if (onSuccess != null) {
                                onSuccess.run();
                            }
                            updateKeyboardFromResponse(apiKeyboardResponse);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if(activity != null) {
                                new Alerts(Alerts.Type.ERROR).withMessage(Server.getMessage(error)).show(activity);
                            }
                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if(activity != null) {
                    new Alerts(Alerts.Type.ERROR).withMessage(Server.getMessage(error)).show(activity);
                }
            }
        });
    }

    /**
     * Applies a keyboard description in two steps. First the mode: with force, the requested type
     * is entered and its panel shown; without force, the current mode is re-entered and its panel
     * shown only if the keyboard area is already open. Then, unless the fragment is detached or
     * the commands are unchanged, the hints and command buttons are rebuilt.
     */
    public void updateKeyboardFromResponse(ApiKeyboardResponse apiKeyboardResponse) {
        if (apiKeyboardResponse == null) {
            return;
        }

        // A response without a keyboard object means DEFAULT and no force.
        KeyboardState requestedKeyboardState = apiKeyboardResponse.keyboard != null
                ? KeyboardState.from(apiKeyboardResponse.keyboard.type) : KeyboardState.DEFAULT;
        boolean force = apiKeyboardResponse.keyboard != null && apiKeyboardResponse.keyboard.force;
        boolean showNewKeyboard = force || keyboardIsOpen(rootView);
        // Re-entering the current mode re-runs its callback, which reapplies the height and
        // empties a dollar or number field.
        KeyboardState.newState(force ? requestedKeyboardState : this.keyboardState, this, showNewKeyboard);
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (!KeyboardState.shouldUpdateSuggestedKeyboard(apiKeyboardResponse)) return;

        Resources resources = context.getResources();
        EditText[] editTexts = {dollarEditText, digitEditText, textEditText};
        for (int i = 0; i < 3; i++) {
            EditText editText = editTexts[i];
            // A response without a keyboard object leaves the hints as they were.
            if (apiKeyboardResponse.keyboard != null) {
                editText.setHint(apiKeyboardResponse.keyboard.placeholder);
            }
        }

        // Holds the divider added after the latest group; the last one is removed after the loop
        // so dividers only sit between groups.
        View removeThis = null;
        commandKeyboardLayout.removeAllViews();


        // The first value is the title height, the second the button height.
        int[] chatBubbleSize = DigitChatKeyboardLayoutManager.getInstance()
                .calcHeightForChatBubbles(context);
        int titleHeight = chatBubbleSize[0];
        int buttonHeight = chatBubbleSize[1];
        int rowDp = Math.round(Views.dp2px(getContext(), 21f));
        int bubbleHeightWithMargin = rowDp + titleHeight;

        ////
        //Number of button rows that fit in the custom keyboard height
        ////
        int rowCount = (int) Math.floor(
                (DigitChatKeyboardLayoutManager.getInstance().getHeightForDigitCustomKeyboard()
                        - titleHeight - bubbleHeightWithMargin - rowDp) / buttonHeight);

        // The row count comes from the height left after the bubbles and margins. Example:
        // keyboard height 900, title 120, rowDp 63 (sum 183), button 50: (900 − 120 − 183 − 63) / 50
        // = 534 / 50, which integer division makes 10 rows.
        int index = 0;
        // Each group becomes a column: a title, rows filled round-robin with buttons, a 20dp
        // spacer and a 1 px divider.
        for (ApiKeyboardResponse.Response group : apiKeyboardResponse.responses) {
            LinearLayout container = new LinearLayout(
                    new ContextThemeWrapper(context, R.style.chatExampleColumnLayout), null, 0);
            container.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView textView = new TextView(
                    new ContextThemeWrapper(context, R.style.chatExampleTitle), null, 0);
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = resources.getDimensionPixelSize(R.dimen.customKeypadTitleMargin);
            tvParams.topMargin = tvParams.bottomMargin = margin;
            int hMargin = resources.getDimensionPixelSize(R.dimen.exampleTitleMargin);
            tvParams.rightMargin = tvParams.leftMargin = hMargin;
            textView.setLayoutParams(tvParams);
            textView.setText(group.groupName);
            KeyboardState.currentKeyboardGroupNames.add(group.groupName);

            container.addView(textView);
            commandKeyboardLayout.addView(container);
            // Falls back to four rows when the available height leaves none.
            LinearLayout[] rows = new LinearLayout[rowCount > 0 ? rowCount : 4];
            for (ApiKeyboardResponse.Command apiCommand : group.commands) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // index runs across all groups, so a group's first button lands on the row after
                // the previous group's last. With 4 rows and 6 buttons in the first group (rows 0,
                // 1, 2, 3, 0, 1), the next group starts on row 2, and its rows join the column in
                // the order they are first used.
                int rowIndex = index % rows.length;
                if (rows[rowIndex] == null) {
                    rows[rowIndex] = new LinearLayout(
                            new ContextThemeWrapper(context, R.style.chatExampleRowLayout), null, 0);
                    rows[rowIndex].setLayoutParams(params);
                    container.addView(rows[rowIndex]);
                }

                AppCompatButton button = new AppCompatButton(
                        new ContextThemeWrapper(context, R.style.chatExampleButton), null, 0);
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                buttonParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.customKeypadMargin);
                buttonParams.leftMargin = resources.getDimensionPixelSize(R.dimen.exampleButtonHMargin);
                button.setLayoutParams(buttonParams);
                ColorStateList backgroundTintList = ColorStateList.valueOf(resources.getColor(
                        R.color.accent));
                button.setSupportBackgroundTintList(backgroundTintList);
                button.setText(apiCommand.name);
                // The tag carries the command text, which the click handler sends as a message.
                button.setTag(apiCommand.name);

                button.setSingleLine();
                button.setOnClickListener(v -> {
                    sendText((String) v.getTag());
                    v.setHapticFeedbackEnabled(true);
                    v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
                            HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                });
                rows[rowIndex].addView(button);

                index++;
            }
            /* add 20dp of space below the buttons */
            View space = new View(context);
            space.setLayoutParams(new LinearLayout.LayoutParams(0, (int) Views.dp2px
                    (context, 20f)));
            container.addView(space);

            View divider = new View(new ContextThemeWrapper(context, R.style.chatExampleBorder), null, 0);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(1,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            dividerParams.leftMargin = resources.getDimensionPixelSize(R.dimen.exampleButtonHMargin);
            divider.setLayoutParams(dividerParams);

            removeThis = divider;
            commandKeyboardLayout.addView(removeThis);
        }
        commandKeyboardLayout.removeView(removeThis);
        // After a rebuild the panel is scrolled back to its first group.
        commandKeyboardContainer.scrollTo(0, 0);

        // Replaces the stored names with the response's own, so the next comparison matches what
        // was just drawn.
        KeyboardState.updateKeyboardCommandsAndGroupNames(apiKeyboardResponse);
    }

    @Override
    public void onGlobalLayout() {
        int currentHeight =
                DigitChatKeyboardLayoutManager.getInstance()
                        .getHeightForDigitCustomKeyboard();
        // Heights are only re-stored once the custom keyboard height is known, that is, greater
        // than zero.
        if (currentHeight > 0) {
            storeNewKeyboardHeightAndupdateRootViewHeight(rootView);
        }
    }

    @Override
    public void sendMessageFromChatMessageViewInteraction(String rawMessageText, String inputSource) {
        // Capitalises the first letter and lowercases the rest, so "SHOW BALANCE" becomes "Show
        // balance". rawMessageText must be non-empty, since charAt(0) throws on an empty string.
        String capitalText = Character.toUpperCase(rawMessageText.charAt(0)) +
                rawMessageText.toLowerCase(Locale.ROOT).substring(1);
        performHaptic(rootView);
        sendText(capitalText, inputSource);
    }

    @Override
    public void viewLedgerFromChatMessageViewInteraction(String ledgerId, View clickedView) {
        // Haptic feedback plays even when the ledger id is null and nothing opens.
        performHaptic(clickedView);
        if (ledgerId == null) {
            return;
        }

        // The detail fragment is shown at once. Its data arrives later through
        // setLedgerDetailResponse, and is never set if the request fails, which shows an error.
        LedgerDetailFragment ledgerDetailFragment = beginTransitionToLedgerFragment(ledgerId);

        Server.getApi().getLedgerDetail(ledgerId, new Callback<LedgerDetailResponse>() {
            @Override
            public void success(LedgerDetailResponse ledgerDetailResponse, Response response) {
                ledgerDetailFragment.setLedgerDetailResponse(ledgerDetailResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("ChatFragment", error.toString());
                if(activity != null) {
                    new Alerts(Alerts.Type.ERROR).withMessage(Server.getMessage(error)).show(activity);
                }
            }
        });
    }

    /**
     * Clears the input mode and hides the soft keyboard, then adds the detail fragment over
     * main_content with a back-stack entry, so back removes it and the chat underneath stays in
     * place.
     */
    private LedgerDetailFragment beginTransitionToLedgerFragment(String ledgerId) {
        KeyboardState.clearCurrentState(this);
        Keyboards.hideKeyboard(getLifecycleActivity());

        Bundle ledgerFragmentArgs = new Bundle();
        ledgerFragmentArgs.putString(LedgerDetailFragment.LEDGER_FRAGMENT_LEDGER_ID_BUNDLE_ARGS_KEY,
                ledgerId);
        LedgerDetailFragment ledgerDetailFragment = LedgerDetailFragment.newInstance(ledgerFragmentArgs);

        getLifecycleActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.main_content, ledgerDetailFragment)
                .addToBackStack(null)
                .commit();
        return ledgerDetailFragment;
    }

    @Override
    public void onShowRevealCircleAnimationStart() {
        isFragmentVisible = false;
    }

    /**
     * Runs once the reveal overlay has fully appeared, closing any open keyboard area behind it.
     */
    @Override
    public void onShowRevealCircleAnimationComplete() {
        hideCurrentKeyboardIfVisible();
    }

    @Override
    public void onHideRevealCircleAnimationStart() {
    }

    @Override
    public void onHideRevealCircleAnimationComplete() {
        isFragmentVisible = true;
    }

    /**
     * Without animation, the start and complete steps of showing happen together.
     */
    @Override
    public void onShowRevealCircleAnimationNoAnimation() {
        isFragmentVisible = false;
        hideCurrentKeyboardIfVisible();
    }

    @Override
    public void onHideRevealCircleAnimationNoAnimation() {
        isFragmentVisible = true;
    }

    /**
     * false sizes the root to the stored soft-keyboard height, true to full height; the width is
     * always MATCH_PARENT.
     */
    private void updateRootViewHeight(FrameLayout rootView, boolean heightShouldMatchParent) {
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) rootView.getLayoutParams();
        if (heightShouldMatchParent) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.height = DigitChatKeyboardLayoutManager.getInstance()
                    .getHeightForViewWhenSoftKeyboardIsShown();
        }
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        rootView.setLayoutParams(layoutParams);
    }


    /**
     * Compares the soft-keyboard height before and after re-storing. A smaller new height is
     * always applied. A larger one is applied only while the list is not being dragged and when it
     * grew by under 125 px: going from 800 to 850 is applied, from 800 to 1000 is not.
     */
    private void storeNewKeyboardHeightAndupdateRootViewHeight(FrameLayout rootView) {
        int previousSoftKeyboardHeight =
                DigitChatKeyboardLayoutManager.getInstance().getHeightForViewWhenSoftKeyboardIsShown();
        DigitChatKeyboardLayoutManager.getInstance().storeKeyboardLayoutHeights(
                rootView, activity.getWindowManager().getDefaultDisplay());

        int currentHeightOfView =
                DigitChatKeyboardLayoutManager.getInstance().getHeightForViewWhenSoftKeyboardIsShown();

        if (previousSoftKeyboardHeight > currentHeightOfView) {
            updateRootViewHeight(rootView, false);
        } else if (!recyclerViewIsScrolling && currentHeightOfView != previousSoftKeyboardHeight
                && (currentHeightOfView - previousSoftKeyboardHeight) < 125) {
            updateRootViewHeight(rootView, false);
        }
    }

    /**
     * Open means the root currently has one of the two keyboard heights: the stored soft-keyboard
     * height or the 52% fallback. A root at full height therefore reads as closed.
     */
    private boolean keyboardIsOpen(FrameLayout rootView) {
        int heightForViewWhenSoftKeyboardIsShown =
                DigitChatKeyboardLayoutManager.getInstance().getHeightForViewWhenSoftKeyboardIsShown();
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) rootView.getLayoutParams();
        return layoutParams.height == heightForViewWhenSoftKeyboardIsShown
                || layoutParams.height == windowSizeHeight;
    }

    /**
     * Both keypads share one layout and one listener; only the field that holds focus differs by
     * mode.
     */
    void setupDigitKeyboard() {
        KeyboardView kv = digitKeyboardView;
        DigitNumericKeyboard keyboard = createDigitNumericKeyboard();
        kv.setKeyboard(keyboard);
        kv.setOnKeyboardActionListener(keyboardActionListener);
    }

    void setupDollarKeyboard() {
        KeyboardView kv = dollarKeyboardView;
        DigitNumericKeyboard keyboard = createDigitNumericKeyboard();
        kv.setKeyboard(keyboard);
        kv.setOnKeyboardActionListener(keyboardActionListener);
    }

    /**
     * Key height is a quarter of the custom keyboard height, so 900 px gives 225 px keys. A new
     * keyboard is created each time a mode is entered, so the size follows the latest stored
     * height.
     */
    private DigitNumericKeyboard createDigitNumericKeyboard() {
        DigitNumericKeyboard keyboard =
                new DigitNumericKeyboard(AppApplication.context, R.xml.dollar_keyboard);
        keyboard.changeKeyHeight(DigitChatKeyboardLayoutManager.getInstance()
                .getHeightForDigitCustomKeyboard() / 4);
        return keyboard;
    }


    /**
     * Forces a keyboard-tap vibration regardless of the user's global haptic setting.
     */
    private void performHaptic(View clickedView) {
        clickedView.setHapticFeedbackEnabled(true);
        clickedView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
    }
}
