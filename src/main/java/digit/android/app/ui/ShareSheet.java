package digit.android.app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import digit.android.app.BaseApplication;
import digit.android.app.R;
import digit.android.app.api.Server;
import digit.android.app.api.referral.ApiReferralResponse;
import digit.android.app.base.util.Alerts;

import java.util.List;
import java.util.function.Predicate;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShareSheet {

    /** How many destinations to render in each row. */
    private static final int DESTINATIONS_PER_ROW = 3;

    public static void smsShare(Context context, String shareMessage) {
        /* Check whether build version is Kitkat or above . */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // getDefaultSmsPackage exists only from KitKat, hence the version branch.
            String defaultSmsPakage = Telephony.Sms.getDefaultSmsPackage(context);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            // With no default SMS app the intent is left open to any ACTION_SEND handler;
            // startActivity is not guarded, so ActivityNotFoundException propagates if nothing can
            // handle it.
            if (defaultSmsPakage != null)
                sendIntent.setPackage(defaultSmsPakage);
            context.startActivity(sendIntent);
        } else {
            // Before KitKat the sms: URI with the sms_body extra opens the messaging app with the
            // text prefilled.
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("sms:"));
            smsIntent.putExtra("sms_body", shareMessage);
            context.startActivity(smsIntent);
        }
    }

    public enum Destination {

        /**
         * Availability here always resolves to true, because isAvailable makes no check; the
         * predicate's argument is ignored.
         */
        HANGOUT(R.drawable.ic_share_hangouts, R.string.share_message, v -> isAvailable("com.google.android.talk"), (ctx, msg) -> customShare(ctx, "com.google.android.talk", msg)),

        TWITTER(R.drawable.ic_share_twitter, R.string.share_twitter, v -> isAvailable("com.twitter.android"), (ctx, msg) -> customShare(ctx, "com.twitter.android", msg)),

        MAIL(R.drawable.ic_share_mail, R.string.share_mail, v -> true , Destination::emailShare),

        MESSAGE(R.drawable.ic_share_message, R.string.share_message, v -> true , Destination::smsShare),

        MORE(R.drawable.ic_share_more, R.string.share_more, v -> true , (ctx, msg) -> shareMore(ctx, msg));

        private final int iconId, nameId;
        private final Predicate<Void> available;
        private final DoShare doShareInterface;

        /**
         * Scans the full installed-application list on every call and returns false when nothing
         * matches.
         */
        public boolean packageExists(final String targetPackage) {
            List<ApplicationInfo> packages;
            PackageManager pm;
            pm = BaseApplication.context.getPackageManager();
            packages = pm.getInstalledApplications(0);
            for (ApplicationInfo packageInfo : packages) {
                if(packageInfo.packageName.equals(targetPackage)) return true;
            }
            return false;
        }

        Destination(int iconId, int nameId, Predicate<Void> available, DoShare doShareInterface) {
            this.iconId = iconId;
            this.nameId = nameId;
            this.available = available;
            this.doShareInterface = doShareInterface;
        }

        /**
         * Perform the share using our referral link, using this destination's channel and
         * destination-specific parameters for {@link ShareSheet#getShareMessage(Activity, String, boolean, OnReferralLinkRetrieved)}.<br>
         * <br>
         * It may take a moment to fetch the share message from the server, so a spinner will be displayed.
         */
        public void doShare(Activity activity, String channelId, boolean prefilled) {
            // On success the destination's own share action runs with the formatted message; on
            // failure only an error alert is shown and nothing is shared.
            ShareSheet.getShareMessage(activity, channelId, prefilled, new OnReferralLinkRetrieved() {
                @Override
                public void onSuccess(String shareMessage) {
                    doShareInterface.doShare(activity, shareMessage);
                }

                @Override
                public void onFailure(RetrofitError error) {
                    new Alerts(Alerts.Type.ERROR)
                            .withMessage(Server.getMessage(error))
                            .show(activity);
                }
            });
        }

        /**
         * Prompt the user for an email process to send with.
         */
        public static void emailShare(Context ctx, String shareMessage) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle email.
            intent.setData(Uri.parse("mailto:")); // only email apps should handle this
            intent.putExtra(Intent.EXTRA_SUBJECT, "Check out Digit");
            intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            try {
                // The chooser is shown every time, even when only one email app exists.
                ctx.startActivity(Intent.createChooser(intent, "Send e-mail"));
            }
            catch (ActivityNotFoundException e) {
                Toast.makeText(ctx, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }

        public static void smsShare(Context ctx, String shareMessage) { ShareSheet.smsShare(ctx,shareMessage); }

        /**
         * Attempt to share exclusively with some third-party app.
         */
        private static void customShare(Context ctx, String packageName, String shareMessage) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // Restricting the intent to one package means that if it is not installed,
            // startActivity throws and the toast below is shown instead.
            shareIntent.setPackage(packageName);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            try {
                ctx.startActivity(shareIntent);
            }
            catch(ActivityNotFoundException ex) {
                Toast.makeText(ctx, "Application is not installed.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Prompt the user for any app that'll accept the {@code text/plain} MIME type.
         */
        private static void shareMore(Context ctx, String shareMessage) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Check out Digit");
            intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            intent.setType("text/plain");
            // Unlike the other destinations, this call is not wrapped in a catch.
            ctx.startActivity(Intent.createChooser(intent, "Share using"));
        }

        // No installation check is made; every destination is treated as available.
        private static boolean isAvailable(String packageName) {
            return true;
        }
    }

    private View left(Pair<AppCompatButton, RelativeLayout.LayoutParams> layout) {
        // Adds the rule to the pair's params in place; it only takes effect if those params are
        // the ones attached to the button.
        layout.second.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        return layout.first;
    }

    private View center(Pair<AppCompatButton, RelativeLayout.LayoutParams> layout) {
        layout.second.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        return layout.first;
    }

    private View right(Pair<AppCompatButton, RelativeLayout.LayoutParams> layout) {
        layout.second.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        return layout.first;
    }

    /**
     * Take a given share url and package it up as a message we can send to someone.
     */
    private static String getShareMessageFromLink(Context context, String shareLink) {
        // The link is the single format argument of sharing_message_format.
        return context.getString(R.string.sharing_message_format, shareLink);
    }

    /**
     * Callback can be the following:<br>
     * - onSuccess, giving us the message to share with some channel<br>
     * - onFailure, giving us a Retrofit error due to some issue
     */
    public interface OnReferralLinkRetrieved {
        public void onSuccess(String shareMessage);
        public void onFailure(RetrofitError retrofitError);
    }

    /**
     * Actually send a share message through a destination.
     */
    private interface DoShare {
        void doShare(Context context, String shareMessage);
    }

    /**
     * Make a request to retrieve the share URL for a particular channel.
     *
     * If we have a cached referral link we can retrieve it immediately.
     */
    public static void getShareMessage(Activity activity, String channelId, boolean prefilled, OnReferralLinkRetrieved onReferralLinkRetrieved) {
        ApiReferralResponse referralResponse = ApiReferralResponse.get();
        if (referralResponse != null) {
            // A cached response answers synchronously, before getShareMessage returns and without
            // a progress dialog, so callers must not rely on the callback running later.
            onReferralLinkRetrieved.onSuccess(getShareMessageFromLink(activity, "https://" + referralResponse.getForChannel(prefilled, channelId)));
            return;
        }

        // That didn't succeed, fall back to retrieving from the network
        final DigitProgessDialog digitProgessDialog = DigitProgessDialog.showLoadingDialog(activity);
        Server.getApi().referral(new Callback<ApiReferralResponse>() {
            @Override
            public void success(final ApiReferralResponse referralResponse, Response response) {
                // The dialog is hidden through runOnUiThread so it is touched on the UI thread
                // whatever thread delivers this callback; it is hidden before the outcome is
                // passed on, on both success and failure.
                activity.runOnUiThread(digitProgessDialog::hide);

                // Caching here makes every later call take the synchronous branch above, so the
                // dialog and request happen only until a response has been saved.
                referralResponse.save(); //cache the referral locally for later

                // The links carry no scheme; both paths prefix one before formatting the message.
                String shareLink = "https://" + referralResponse.getForChannel(prefilled, channelId);
                onReferralLinkRetrieved.onSuccess(getShareMessageFromLink(activity, shareLink));
            }

            @Override
            public void failure(RetrofitError error) {
                activity.runOnUiThread(digitProgessDialog::hide);
                onReferralLinkRetrieved.onFailure(error);
            }
        });
    }

    /**
     * Copy a string of text to the user's clipboard.
     */
    public static void copyReferralLinkToClipboard(Activity activity, String referralUrl) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // "Share Digit" is only the clip's label; referralUrl is the copied text.
        ClipData clip = ClipData.newPlainText("Share Digit", referralUrl);
        clipboard.setPrimaryClip(clip);
    }

    public static void showOtherOptionsUI(final Activity activity) {
        final boolean prefilled = true;
        // Always asks for the prefilled "other" channel, so the cached and network paths both
        // resolve that channel.
        getShareMessage(activity, "other", prefilled, new OnReferralLinkRetrieved() {
            @Override
            public void onSuccess(String shareMessage) {
                presentOtherShareOptions(activity, shareMessage);
            }
            @Override
            public void onFailure(RetrofitError retrofitError) {
                new Alerts(Alerts.Type.ERROR)
                        .withMessage(Server.getMessage(retrofitError))
                        .show(activity);
            }
        });
    }
    private static void presentOtherShareOptions(final Activity activity, String shareMessage) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out Digit");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        shareIntent.setType("text/plain");
        // The chooser lets the user pick any app accepting text/plain for this message.
        activity.startActivity(Intent.createChooser(shareIntent, "Share using"));
    }

}
