// Stand-in for Google Pay's TapAndPayClient (the TapAndPay SDK is not served). It answers from the
// device wallet (DeviceWallet); wallet creation, push provisioning and viewing a token open the
// wallet's screens (WalletScreen), which give their result to the calling activity.
package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.TokenInfo;
import com.google.android.gms.tapandpay.issuer.ViewTokenRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.util.List;

public class TapAndPayClient extends GoogleApi {

    TapAndPayClient(Activity activity) {
        super(activity);
    }

    public Task<String> getActiveWalletId() {
        String walletId = DeviceWallet.walletId(getApplicationContext());
        if (walletId == null) {
            return Tasks.forException(new ApiException(new Status(DeviceWallet.NO_ACTIVE_WALLET)));
        }
        return Tasks.forResult(walletId);
    }

    /**
     * Here this is a random UUID made on the first call and kept with the device wallet, so it
     * changes once the app's data is cleared.
     */
    public Task<String> getStableHardwareId() {
        return Tasks.forResult(DeviceWallet.stableHardwareId(getApplicationContext()));
    }

    /**
     * Here it opens WalletScreen instead of Google Pay's setup, and confirming there only stores a
     * new wallet id, with no Google account involved.
     */
    public void createWallet(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, WalletScreen.class)
                .setAction(WalletScreen.ACTION_CREATE_WALLET), requestCode);
    }

    public void pushTokenize(Activity activity, PushTokenizeRequest request, int requestCode) {
        activity.startActivityForResult(new Intent(activity, WalletScreen.class)
                .setAction(WalletScreen.ACTION_PUSH_TOKENIZE)
                .putExtra(WalletScreen.EXTRA_DISPLAY_NAME, request.getDisplayName())
                .putExtra(WalletScreen.EXTRA_LAST_DIGITS, request.getLastDigits())
                .putExtra(WalletScreen.EXTRA_NETWORK, request.getNetwork())
                .putExtra(WalletScreen.EXTRA_TOKEN_SERVICE_PROVIDER, request.getTokenServiceProvider()), requestCode);
    }

    public Task<List<TokenInfo>> listTokens() {
        if (DeviceWallet.walletId(getApplicationContext()) == null) {
            return Tasks.forException(new ApiException(new Status(DeviceWallet.NO_ACTIVE_WALLET)));
        }
        return Tasks.forResult(DeviceWallet.tokenInfos(getApplicationContext()));
    }

    public Task<PendingIntent> viewToken(ViewTokenRequest request) {
        JSONObject token = DeviceWallet.token(getApplicationContext(), request.getIssuerTokenId(), request.getTokenServiceProvider());
        if (token == null) {
            return Tasks.forException(new ApiException(new Status(DeviceWallet.TOKEN_NOT_FOUND)));
        }
        Intent intent = new Intent(getApplicationContext(), WalletScreen.class)
                .setAction(WalletScreen.ACTION_VIEW_TOKEN)
                .putExtra(WalletScreen.EXTRA_ISSUER_TOKEN_ID, request.getIssuerTokenId())
                .putExtra(WalletScreen.EXTRA_TOKEN_SERVICE_PROVIDER, request.getTokenServiceProvider())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Tasks.forResult(PendingIntent.getActivity(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }
}
