/*
 * Hosts the app's fragments in one container and owns a shared toolbar that screens set up through
 * a builder. onCreate inflates the layout, binds the view fields and hides the toolbar. It then
 * either routes straight to a screen named by an intent extra, or sets up deep-link handling with
 * the Singular SDK and hands routing to Utils. Toolbar.Configurator gathers settings, and apply()
 * writes them onto the bound views after hiding each piece, so little carries over from the
 * previous screen. A flag tracks whether fragment transactions may run; it is cleared when state
 * is saved and set again when fragments resume.
 */
package digit.android.app.ui;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.DrawableRequestBuilder;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;
import com.singular.sdk.SingularLinkHandler;
import com.singular.sdk.SingularLinkParams;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import digit.android.app.AppApplication;
import digit.android.app.AppState;
import digit.android.app.DigitAnalytics;
import digit.android.app.R;
import digit.android.app.Utils;
import digit.android.app.api.Server;
import digit.android.app.api.appVersions.AppVersionUpgradeRequest;
import digit.android.app.api.appVersions.AppVersionUpgradeResponse;
import digit.android.app.api.common.User;
import digit.android.app.api.common.WebviewTakeover;
import digit.android.app.base.module.FragmentHelper;
import digit.android.app.base.util.Keyboards;
import digit.android.app.base.util.Prefs;
import digit.android.app.base.util.Strings;
import digit.android.app.base.util.Views;
import digit.android.app.managers.FacebookEventTrackingManager;
import digit.android.app.managers.ReviewDigitManager;
import digit.android.app.managers.UpgradeManager;
import digit.android.app.ui.chat.ChatFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AppActivity extends RxAppCompatActivity implements ReviewDialogFragment.ReviewDialogListener,
      ImportantNoticeFragment.OnImportantNoticeFragmentListener {
   static {
      // Runs once when the class loads, before any instance exists, so the compat library can
      // inflate vector drawables referenced from resources on platform versions without native
      // support.
      AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
   }
   private SingularConfig config;
   private String SINGULAR_API_KEY = "YOUR_SINGULAR_API_KEY";
   private String SINGULAR_SECRET_KEY = "YOUR_SINGULAR_SECRET_KEY";
   /**
    * Holds the parameters of the most recent deep link. The link handler replaces the whole map
    * each time it resolves, so pairs from two links never mix.
    */
   private HashMap<String, String> deeplinkParams = new HashMap<String, String>();

   @Override
   protected void attachBaseContext(Context newBase) {
      super.attachBaseContext(newBase);
   }

   /**
    * Intent extra key read by routeFromIntent; its value names the screen to open: "profile",
    * "signup", "login" or "chat".
    */
   public static final String FRAGMENT_TO_LOAD_EXTRA = "fragmentToLoad";

   /**
    * Thin handle over the activity's toolbar views. It reaches them through the activity, so it
    * only works after onCreate has bound those fields.
    */
   public static class Toolbar {
      /**
       * Collects toolbar settings through chained calls and writes them to the activity's views
       * only when apply() runs. The one exception is withToolbarLeftPadding, which changes the
       * title view at once.
       */
      public static class Configurator {
         private final AppActivity activity;
         private String title = null;
         private String centeredTitle = null;
         private View.OnLongClickListener titleOnLongClickListener = null;
         private SearchInfo search = null;
         private CenterImageInfo centerImageInfo = null;
         /**
          * Boxed so that null can mean "not set", in which case apply falls back to the default
          * resource colors.
          */
         private Integer backgroundColor = null;
         private Integer titleColor = null;
         private boolean tall = false;
         private ButtonInfo left = null;
         private List<ButtonInfo> right = new ArrayList<>();
         /**
          * Zero, the default, leaves the centered title's text size untouched; apply only sets the
          * size when this is positive.
          */
         private int toolbarTitleFontHeight;

         public static interface SearchCallbacks {
            public void onSearchTextChanged(String searchText);
         }

         /**
          * Describes one toolbar icon: its drawable resource id, its click listener and optional
          * accessibility text.
          */
         public static class ButtonInfo {
            final int id;
            final View.OnClickListener listener;
            String contentDescription;
            int visibility;

            ButtonInfo(int id, View.OnClickListener listener, String contentDescription) {
               this.id = id;
               this.listener = listener;
               this.contentDescription = contentDescription;
               this.visibility = View.VISIBLE;
            }

            /**
             * Leaves contentDescription null and visibility at 0, which equals View.VISIBLE. Right
             * buttons therefore show, and the image view keeps whatever description it already
             * had.
             */
            ButtonInfo(int id, View.OnClickListener listener) {
               this.id = id;
               this.listener = listener;
            }
         }

         public static class SearchInfo {
            final int searchHintId;
            final SearchCallbacks searchCallbacks;

            SearchInfo(int searchHintId, SearchCallbacks searchCallbacks) {
               this.searchHintId = searchHintId;
               this.searchCallbacks = searchCallbacks;
            }
         }

         public static class CenterImageInfo {
            /**
             * A prepared Glide request; apply starts it by loading into the center image view.
             */
            final DrawableRequestBuilder<String> builder;

            CenterImageInfo(DrawableRequestBuilder<String> builder) {
               this.builder = builder;
            }
         }

         public Configurator(AppActivity activity) {
            this.activity = activity;
         }

         public Configurator withTitle(String title) {
            this.title = title;
            return this;
         }

         public Configurator withCenteredTitle(String title) {
            this.centeredTitle = title;
            return this;
         }

         /**
          * Replaces any earlier left button, so only one can exist.
          */
         public Configurator withLeft(int left, View.OnClickListener listener, String contentDescription) {
            this.left = new ButtonInfo(left, listener, contentDescription);
            return this;
         }

         /**
          * Appends, so repeated calls add buttons in order. apply places the first in rightImage0,
          * the second in rightImage1 and the third in rightImage2. A fourth button has no view,
          * and apply throws ArrayIndexOutOfBoundsException.
          */
         public Configurator withRight(int right, View.OnClickListener listener) {
            this.right.add(new ButtonInfo(right, listener));
            return this;
         }

         /**
          * Formats the string resource immediately with the given arguments, so the stored title
          * is final text. It and the String overload overwrite each other.
          */
         public Configurator withTitle(int stringId, Object... args) {
            this.title = activity.getResources().getString(stringId, args);
            return this;
         }

         /**
          * Used only when a title is present. In that case apply passes the stored value through
          * even when it is null, which clears any earlier listener.
          */
         public Configurator withTitleLongClick(View.OnLongClickListener onLongClickListener) {
            this.titleOnLongClickListener = onLongClickListener;
            return this;
         }

         public Configurator withSearch(int searchHintId, SearchCallbacks searchCallbacks) {
            this.search = new SearchInfo(searchHintId, searchCallbacks);
            return this;
         }
         /**
          * Unlike the other options, this one can be cleared by disableCenterImage, so a caller
          * can drop an image set earlier in the same chain.
          */
         public Configurator withCenterImage(DrawableRequestBuilder<String> builder) {
            this.centerImageInfo = new CenterImageInfo(builder);
            return this;
         }

         public Configurator disableCenterImage() {
            this.centerImageInfo = null;
            return this;
         }

         public Configurator withBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
         }

         public Configurator withTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
         }

         public Configurator withTallToolbar() {
            this.tall = true;
            return this;
         }

         public Configurator withToolbarTitleFontHeight(int toolbarTitleFontHeight) {
            this.toolbarTitleFontHeight = toolbarTitleFontHeight;
            return this;
         }

         /**
          * Acts at once on the title view's layout params instead of waiting for apply. apply
          * never resets the margin, so the 72 dp start margin stays on the title for later
          * configurations. The params are cast to LinearLayout.LayoutParams, so the title view
          * must sit in a LinearLayout.
          */
         public Configurator withToolbarLeftPadding() {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activity.textView.getLayoutParams();
            int paddingInDp = 72;

            // setMarginStart exists from API 17; older versions get the same space as a plain left
            // margin.
            if (Build.VERSION.SDK_INT >= 17) {
               params.setMarginStart((int) Views.dp2px(activity, paddingInDp));
            } else {
               params.setMargins((int) Views.dp2px(activity, paddingInDp), 0, 0 ,0);
            }
            activity.textView.setLayoutParams(params);

            return this;
         }

         /**
          * Only affects a left button that is already set. Called before withLeft it has no
          * effect, because withLeft builds a new ButtonInfo with visibility VISIBLE.
          */
         public Configurator changeLeftButtonVisibility(boolean shouldShow) {
            if (left != null) {
               left.visibility = shouldShow ? View.VISIBLE : View.GONE;
            }
            return this;
         }

         /**
          * Writes every setting to the shared views. Calling it again with a new configurator
          * replaces what the previous screen set up, apart from the title margin, font size and a
          * title long-click listener left in place when no title is given.
          */
         public void apply() {
            // always visible, but some individual pieces are hidden as well
            activity.toolbarLayout.setVisibility(View.VISIBLE);
            // Hidden on every apply; only Toolbar.setBalance shows it again.
            activity.balanceLayout.setVisibility(View.GONE);

            // hide them all, turn on as necessary
            for (View view : new View[] {
               activity.leftImage, activity.editText, activity.textView, activity.centeredTextView, activity.centerImage,
               activity.rightImage0, activity.rightImage1, activity.rightImage2
            }) {
               // Starting from all hidden means any piece this configurator does not set stays
               // hidden, even if the previous screen showed it.
               view.setVisibility(View.GONE);
            }

            // handle left button
            if (left != null) {
               applyButtonInfo(left, activity.leftImage);
            }

            // handle title
            if (title != null) {
               activity.textView.setVisibility(View.VISIBLE);
               activity.textView.setText(title);
               activity.textView.setOnLongClickListener(titleOnLongClickListener);
            }

            // handle center title
            if (centeredTitle != null) {
               activity.centeredTextView.setVisibility(View.VISIBLE);
               activity.centeredTextView.setText(centeredTitle);
            }

            // handle search; the shared field keeps only the watcher of the latest search
            activity.editText.removeTextChangedListener(activity.searchWatcher);
            // The old watcher was removed just above even when this configurator has no search, so
            // a screen without search stops receiving the previous screen's text callbacks.
            if (search != null) {
               activity.editText.setVisibility(View.VISIBLE);
               activity.editText.setHint(search.searchHintId);
               // The text is cleared before the new watcher is attached, so the reset never
               // reaches the callback as an empty search.
               activity.editText.setText(null);
               activity.editText.requestFocus();
               Keyboards.showKeyboard(activity);
               // The assignment inside the call stores the watcher in the activity, so the next
               // apply can detach it.
               activity.editText.addTextChangedListener(activity.searchWatcher = new TextWatcher() {
                  @Override
                  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                  }

                  @Override
                  public void onTextChanged(CharSequence s, int start, int before, int count) {
                  }

                  @Override
                  public void afterTextChanged(Editable s) {
                     // Fires after each edit with the full current text, not just the change.
                     search.searchCallbacks.onSearchTextChanged(s.toString());
                  }
               });
            }

            // handle center image
            if (centerImageInfo != null) {
               activity.centerImage.setVisibility(View.VISIBLE);
               // Glide's into() starts the load and shows the result in the image view when it
               // arrives.
               centerImageInfo.builder.into(activity.centerImage);
            }

            // handle title color
            if (titleColor != null) {
               // Sets both title views so whichever one is shown uses the chosen color. Without a
               // color, both return to toolBarTextColor instead of keeping the previous screen's
               // color.
               activity.textView.setTextColor(titleColor);
               activity.centeredTextView.setTextColor(titleColor);
            } else {
               activity.textView.setTextColor(ContextCompat.getColor(activity, R.color.toolBarTextColor));
               activity.centeredTextView.setTextColor(ContextCompat.getColor(activity, R.color.toolBarTextColor));
            }

            // handle background color
            if (backgroundColor != null) {
               // toolbarLayout is a CardView, so the color goes through setCardBackgroundColor;
               // without a chosen color it returns to primary.
               activity.toolbarLayout.setCardBackgroundColor(backgroundColor);
            } else {
               activity.toolbarLayout.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.primary));
            }

            // handle tall setting
            if (tall) {
               setToolbarHeight(R.dimen.toolbarTallHeight);
            } else {
               setToolbarHeight(R.dimen.toolbarHeight);
            }

            // handle setting of toolbar title font height if it is explicitly set
            if (activity.centeredTextView != null && toolbarTitleFontHeight > 0) {
               // TextView.setTextSize reads this value as scaled pixels (sp). A size set by one
               // configurator stays for later ones that leave the field at zero.
               activity.centeredTextView.setTextSize(toolbarTitleFontHeight);
            }

            // handle right buttons; only the three fixed image views are available
            int i = 0;
            final ImageView[] imageViews = {
               activity.rightImage0, activity.rightImage1, activity.rightImage2,
            };
            for (ButtonInfo buttonInfo : right) {
               // i counts buttons placed so far, so the nth withRight call lands in
               // imageViews[n-1].
               applyButtonInfo(buttonInfo, imageViews[i]);
               ++i;
            }
         }

         /**
          * Visibility comes from the ButtonInfo, so a left button hidden through
          * changeLeftButtonVisibility still gets its image and listener.
          */
         private void applyButtonInfo(ButtonInfo buttonInfo, ImageView imageView) {
            imageView.setVisibility(buttonInfo.visibility);
            imageView.setImageResource(buttonInfo.id);
            imageView.setOnClickListener(buttonInfo.listener);
            if (buttonInfo.contentDescription != null) {
               imageView.setContentDescription(buttonInfo.contentDescription);
            }
         }

         /**
          * getDimension returns the resource size in pixels as a float, and the cast drops any
          * fraction; for example, 56.75 becomes 56.
          */
         private void setToolbarHeight(int height) {
            ViewGroup.LayoutParams params = activity.toolbarLayout.getLayoutParams();
            params.height = (int) activity.getResources().getDimension(height);

            activity.toolbarLayout.setLayoutParams(params);
         }
      }

      private final AppActivity activity;

      Toolbar(AppActivity activity) {
         this.activity = activity;
      }

      public void hide() {
         activity.toolbarLayout.setVisibility(View.GONE);
      }

      public void show() {
         activity.toolbarLayout.setVisibility(View.VISIBLE);
      }

      /**
       * Writes the text and reveals the balance row. Configurator.apply hides the row again, so
       * this must run after apply.
       */
      public void setBalance(String balance) {
         activity.toolBalanceView.setText(balance);
         activity.balanceLayout.setVisibility(View.VISIBLE);
      }
   }

   @Bind(R.id.container) FrameLayout container;
   /**
    * Created along with the instance, before onCreate. It holds the activity, but the views it
    * uses stay null until ButterKnife.bind runs.
    */
   public final Toolbar toolbar = new Toolbar(this);
   @Bind(R.id.progressBar) View progressBar;
   @Bind(R.id.toolbarLayout) CardView toolbarLayout;
   @Bind(R.id.toolBalanceView) TextView toolBalanceView;
   @Bind(R.id.balanceLayout) LinearLayout balanceLayout;

   @Bind(R.id.keyboardSelector) ImageView leftImage;
   @Bind(R.id.toolEditText) EditText editText;
   /**
    * Watcher attached by the most recent Configurator.apply that had a search; kept so the next
    * apply can detach it.
    */
   TextWatcher searchWatcher;
   @Bind(R.id.toolTextView) TextView textView;
   @Bind(R.id.centeredTextView) TextView centeredTextView;
   @Bind(R.id.centerImage) ImageView centerImage;
   @Bind(R.id.fullscreenOverlay) ViewGroup fullscreenOverlay;

   @Bind(R.id.r0) ImageView rightImage0;
   @Bind(R.id.r1) ImageView rightImage1;
   @Bind(R.id.r2) ImageView rightImage2;
   /**
    * Created in onCreate; hideProgress tolerates it being null.
    */
   DigitProgessDialog progressDialog;

   /**
    * Fragment helper tied to the container view id; built at construction with this activity.
    */
   public final FragmentHelper FRAGMENT_HELPER = new FragmentHelper(this, R.id.container);

   /**
    * Last color applied by setStatusBarColor, used to skip repeat calls with the same value.
    */
   private int mStatusBarColor;
   private WebviewTakeover mWebviewTakeover;
   private ReviewDigitManager mReviewDigitManager;

   /**
    * False between onSaveInstanceState and onResumeFragments. A fragment commit in that gap would
    * throw IllegalStateException, because the state has already been saved.
    */
   private boolean mCanPerformFragmentTransaction;

   /**
    * Set by the first redirectToProperFragment call, so later calls do nothing.
    */
   private boolean mHasBeenLaunched = false;

   /**
    * Callers check this before committing fragment transactions.
    */
   public boolean canPerformFragmentTransaction() {
      return mCanPerformFragmentTransaction;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      mCanPerformFragmentTransaction = true;
      // setContentView must come before ButterKnife.bind, which needs the inflated views.
      // toolbar.hide below relies on the bound toolbarLayout, so these steps must stay in this
      // order.
      setContentView(R.layout.activity_main);
      ButterKnife.bind(this);
      initReviewDigitManager();

      // WHITE is the starting cache value, so a first setStatusBarColor(Color.WHITE) leaves the
      // window unchanged.
      mStatusBarColor = Color.WHITE;
      progressDialog = DigitProgessDialog.loadingDialog(this);
      if (Build.VERSION.SDK_INT >= 21) {
         // On API 21 and up, lays the content out behind the status bar.
         getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      }

      toolbar.hide();

      getIsLoggedOut();
      // When the intent names a known screen, the method returns here. That launch then skips
      // Singular setup, install-date tracking and routeToReactApp.
      if (routeFromIntent()) {
         return;
      }
      // Captured so the anonymous handler can pass the activity to analytics.
      final AppActivity context = this;

      // Builds the Singular config with a link handler for the launching intent. Singular.init
      // below starts the SDK, which calls onResolved when it resolves a link.
      config = new SingularConfig(SINGULAR_API_KEY, SINGULAR_SECRET_KEY)
              .withSingularLink(this.getIntent(), new SingularLinkHandler() {
                 @Override
                 public void onResolved(SingularLinkParams params) {
                    // A fresh map for each resolved link, so keys from an earlier link are
                    // dropped.
                    deeplinkParams = new HashMap<String, String>();
                    String unwrappedPassthrough = params.getPassthrough();
                    // Tracked before parsing, so the raw passthrough is recorded even when it is
                    // not valid JSON.
                    deeplinkParams.put("unwrappedPassthrough", unwrappedPassthrough);
                    DigitAnalytics.getInstance()
                            .track(context, "Track Unwrapped Passthroughs", deeplinkParams);

                    // the passthrough must be a JSON object: {"key":"value"} for one pair
                    // or {"key":"value", "key2":"value2"} etc. for multiple pairs
                    if (unwrappedPassthrough != null) {
                       try {
                          // For example, {"intent":"save","x":"1"} puts both pairs into
                          // deeplinkParams, but only intent is written to shared preferences. The
                          // four keys tested below are the only ones stored.
                          JSONObject passthroughs = new JSONObject(unwrappedPassthrough);
                          Iterator<String> keys = passthroughs.keys();
                          while (keys.hasNext()) {
                             String key = keys.next();
                             String value = passthroughs.getString(key);
                             // save the value in the local deeplinkParams hashmap so we can track
                             // them individually
                             deeplinkParams.put(key, value);
                             // save referral and intent values in the shared preferences
                             if (key.equals("referredByCustomReferralCode")
                                     || key.equals("referredByUserId")
                                     || key.equals("referredByTrackingId")
                                     || key.equals("intent")) {
                                // Written to the app-wide default preferences. commit writes
                                // synchronously, so each value is saved before the loop moves on.
                                SharedPreferences defaultPrefs =
                                        PreferenceManager.getDefaultSharedPreferences(AppApplication.context);
                                SharedPreferences.Editor editor = defaultPrefs.edit();
                                editor.putString(key, value);
                                editor.commit();
                             }
                          }
                       } catch (JSONException e) {
                          // A passthrough that is not a JSON object fails in the constructor. The
                          // error event then carries only the raw passthrough and the parser
                          // message, with no pairs.
                          deeplinkParams.put("error", e.getMessage());
                          // track passthroughs that are not valid JSON
                          DigitAnalytics.getInstance()
                                  .track(context, "Error Parsing Deeplinking Passthrough", deeplinkParams);
                       }
                    }

                    // Added after both the success and the error path, so the final "Opened Deep
                    // Link" event always carries whatever pairs were collected plus whether the
                    // link was deferred.
                    deeplinkParams.put("isDeferred", Boolean.toString(params.isDeferred()));
                    DigitAnalytics.getInstance()
                            .track(context, "Opened Deep Link", deeplinkParams);

                 }
              });

      // Starts the SDK with the config built above, including the link handler.
      Singular.init(this, config);

      UpgradeManager.getInstance().trackFirstInstallDateIfNeeded();
      Utils.routeToReactApp(this);
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      /*
      Making sure that no fragment lifecycle operations are called after
      `onSaveInstanceState` has been called on the parent `Activity`.
       */
      mCanPerformFragmentTransaction = false;
      super.onSaveInstanceState(outState);
   }

   @Override
   protected void onResumeFragments() {
      // Set before super so that fragments resumed inside super.onResumeFragments can already
      // commit transactions.
      mCanPerformFragmentTransaction = true;
      super.onResumeFragments();
      FacebookEventTrackingManager.getInstance().checkAndHandleInstallAttributionIfNeeded(this);
   }

   public void showProgress() {
      progressDialog.show();
      // Also makes the whole window ignore touches while the dialog is showing.
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
   }

   public void hideProgress() {
      if (progressDialog != null) {
         progressDialog.dismissIfAvailable(this);
      }
   }

   @Override
   public void onBackPressed() {
      // allow fragments to be aware of presses on the hardware/software back button
      Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
      // The container fragment gets the first chance. If it implements OnBackPressed and returns
      // true, it has consumed the press and the default handling is skipped; otherwise the
      // activity handles back as usual.
      boolean doAutoCancel = true;
      if (fragment != null) {
         // isAssignableFrom here works like instanceof: it is true for any class that implements
         // the interface, including subclasses.
         if (OnBackPressed.class.isAssignableFrom(fragment.getClass())) {
            // if it can be cast as an OnBackPressed, we can inform it of
            // the button press and have it handle the event
            doAutoCancel = !((OnBackPressed) fragment).onBackPressed();
         }
      }
      if (doAutoCancel) {
         super.onBackPressed();
      }
   }

   public void setStatusBarColor(int statusBarColor) {
      // Runs only on API 21 and up, where Window.setStatusBarColor exists. The color takes effect
      // only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS cleared, hence
      // the flag changes. The cache is updated only when a change is made, so calls on older
      // versions never touch it.
      if (Build.VERSION.SDK_INT >= 21 && statusBarColor != mStatusBarColor) {
         mStatusBarColor = statusBarColor;

         Window window = getWindow();
         window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
         window.setStatusBarColor(statusBarColor);
      }
   }

   /**
    * Hides the toolbar and shows the given view alone in the overlay; removeAllViews drops any
    * earlier overlay content first. hideFullscreenOverlay reverses both steps.
    */
   public void showFullscreenOverlay(View fullscreenContainer) {
      toolbar.hide();
      fullscreenOverlay.setVisibility(View.VISIBLE);
      fullscreenOverlay.removeAllViews();
      fullscreenOverlay.addView(fullscreenContainer);
   }

   public void hideFullscreenOverlay() {
      fullscreenOverlay.setVisibility(View.GONE);
      fullscreenOverlay.removeAllViews();
      toolbar.show();
   }

   /**
    * Null in gives null out. Any other context that is not an AppActivity throws
    * IllegalArgumentException, so a wrapped context fails loudly instead of returning null.
    */
   public static AppActivity getAppActivity(Context context) {
      if (context == null) {
         return null;
      } else if (context instanceof AppActivity) {
         return (AppActivity) context;
      }

      throw new IllegalArgumentException("It needs to be AppActivity");
   }

   /**
    * Implemented by fragments that want back presses; returning true means the fragment handled
    * the press.
    */
   public static interface OnBackPressed {
      public boolean onBackPressed();
   }

   public static interface AppActivityRunnable {
      public void run(AppActivity activity, Bundle bundle);
   }

   /**
    * Called from onCreate; until then getReviewDigitManager returns null.
    */
   public void initReviewDigitManager() {
      mReviewDigitManager = new ReviewDigitManager();
   }

   public ReviewDigitManager getReviewDigitManager() {
      return mReviewDigitManager;
   }

   @Override
   public void onReviewDialogPositiveClick(DialogFragment dialog) {
      mReviewDigitManager.handlePositiveReviewDialogInteraction(this, dialog);
   }

   @Override
   public void onReviewDialogNeutralClick(DialogFragment dialog) {
      mReviewDigitManager.handleNeutralReviewDialogInteraction(this);
   }

   @Override
   public void onReviewDialogNegativeClick(DialogFragment dialog) {
      mReviewDigitManager.handleNegativeReviewDialogInteraction(this);
   }

   /**
    * A star tap is handled the same as the positive button, and the dialog is passed along.
    */
   @Override
   public void onReviewStarClick(DialogFragment dialog) {
      mReviewDigitManager.handlePositiveReviewDialogInteraction(this, dialog);
   }

   /**
    * Assumes the container is showing a ChatFragment; any other fragment there makes the cast
    * throw ClassCastException.
    */
   @Override
   public void sendMessage(String message) {
      ((ChatFragment) getSupportFragmentManager().findFragmentById(R.id.container)).sendText(message);
   }

   @Override
   public void hideImportantNotice() {
      // The notice lives in the child fragment manager of the fragment in the container, under
      // importantNoticeContainer, so it is removed from there.
      FragmentManager manager = getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager();
      manager.beginTransaction().remove(manager.findFragmentById(R.id.importantNoticeContainer)).commit();
   }

   /**
    * Three paths end in the same redirect. A first run or a logged-out user goes straight to it.
    * An upgrade first reports to the server with the progress dialog up, then redirects on success
    * or failure alike. Any other launch redirects at once.
    */
   private void handleUpgradeAndRedirectToProperFragment(final boolean isLoggedOut) {
      // first run or logged out: no upgrade call needed
      if (UpgradeManager.getInstance().isFirstRunEver() || isLoggedOut) {
         UpgradeManager.getInstance().trackVersionAndInstallInfo();

         // Redirect.
         redirectToProperFragment(isLoggedOut);
      } else if (UpgradeManager.getInstance().isUpgrade()) {
         showProgress();

         Server.getApi().appVersionUpgrade(new AppVersionUpgradeRequest(), new Callback<AppVersionUpgradeResponse>() {
            @Override
            public void success(AppVersionUpgradeResponse appVersionUpgradeResponse, Response response) {
               hideProgress();

               // Redirect.
               redirectToProperFragment(isLoggedOut);
            }

            @Override
            public void failure(RetrofitError error) {
               hideProgress();

               // Redirect.
               redirectToProperFragment(isLoggedOut);
            }
         });
      } else {
         // Redirect.

         redirectToProperFragment(isLoggedOut);
      }

      // Runs as soon as the branch above returns, so in the upgrade case it runs before the server
      // call completes.
      UpgradeManager.getInstance().trackVersionAndInstallInfo();
   }

   private void redirectToProperFragment(final boolean isLoggedOut) {
      // Only the first call during this activity's lifetime routes the user; later calls return
      // without effect.
      if (!mHasBeenLaunched) {
         redirectToFragmentBasedOnSignupState(isLoggedOut);
         mHasBeenLaunched = true;
      }
   }

   private void redirectToFragmentBasedOnSignupState(final boolean isLoggedOut) {
      Utils.routeUserBasedOnSignupState(this);
   }

   private boolean getIsLoggedOut() {
      // True when the stored token or user id is empty, or when no user object is available; any
      // one of the three is enough.
      return Strings.isEmpty(Prefs.getString(R.string.USER_TOKEN)) || Strings.isEmpty(Prefs.getString(R.string.USER_ID)) || User.get() == null;
   }

   /**
    * Routes to a part of the app based on the fragment extra passed to the activity.
    * @return if the method was able to successfully route to the application
    */
   private boolean routeFromIntent() {
      if (this.getIntent().getExtras() != null) {
         final String intentFragmentToLaunch = this.getIntent().getExtras().getString(FRAGMENT_TO_LOAD_EXTRA);

         // Each recognized value switches AppState and returns true. Any other value, or a missing
         // one, falls through to false.
         if (intentFragmentToLaunch != null && intentFragmentToLaunch.equals("profile")) {
            AppState.set(this, AppState.MY_ACCOUNT);
            return true;
         } else if (intentFragmentToLaunch != null && intentFragmentToLaunch.equals("signup")) {
            final Bundle bundle = new Bundle();
            // getInt returns 0 when an extra is missing, so a signup launch without slide data
            // forwards 0 for both values.
            bundle.putInt("furthestSlideViewed", this.getIntent().getExtras().getInt("furthestSlideViewed"));
            bundle.putInt("clickedOnCTASlideIndex", this.getIntent().getExtras().getInt("clickedOnCTASlideIndex"));
            AppState.set(this, AppState.SIGNUP, bundle);
            return true;
         } else if (intentFragmentToLaunch != null && intentFragmentToLaunch.equals("login")) {
            AppState.set(this, AppState.LOGIN);
            return true;
         } else if (intentFragmentToLaunch != null && intentFragmentToLaunch.equals("chat")) {
            AppState.set(this, AppState.CHAT);
            return true;
         }
      }

      return false;
   }
}
