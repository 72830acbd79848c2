// Part of the Google Pay stand-in (the TapAndPay SDK is not served): the device's wallet, kept in
// the app's storage in place of Google Play services'. It holds the wallet id, a stable hardware
// id and the card tokens.
package com.google.android.gms.tapandpay;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tapandpay.issuer.TokenInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Kept in the app's private preferences, so the wallet and its tokens are lost when the app's data
 * is cleared and no other app sees them, unlike Google Pay's device-wide wallet.
 */
final class DeviceWallet {
    // TapAndPayStatusCodes
    static final int NO_ACTIVE_WALLET = 15002;
    static final int TOKEN_NOT_FOUND = 15003;
    static final int TOKEN_STATE_ACTIVE = 5;

    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("tapandpay_wallet", Context.MODE_PRIVATE);
    }

    static String walletId(Context context) {
        return store(context).getString("walletId", null);
    }

    static void createWalletIfNone(Context context) {
        if (walletId(context) == null) {
            store(context).edit().putString("walletId", UUID.randomUUID().toString()).apply();
        }
    }

    static String stableHardwareId(Context context) {
        String id = store(context).getString("hardwareId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store(context).edit().putString("hardwareId", id).apply();
        }
        return id;
    }

    static JSONArray tokens(Context context) {
        try {
            return new JSONArray(store(context).getString("tokens", "[]"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<TokenInfo> tokenInfos(Context context) {
        JSONArray tokens = tokens(context);
        List<TokenInfo> infos = new ArrayList<>();
        for (int i = 0; i < tokens.length(); i++) {
            JSONObject token = tokens.optJSONObject(i);
            infos.add(new TokenInfo(token.optString("issuerTokenId"), token.optString("fpanLastFour"),
                    token.optInt("tokenServiceProvider"), token.optInt("tokenState")));
        }
        return infos;
    }

    static JSONObject token(Context context, String issuerTokenId, int tokenServiceProvider) {
        JSONArray tokens = tokens(context);
        for (int i = 0; i < tokens.length(); i++) {
            JSONObject token = tokens.optJSONObject(i);
            if (token.optString("issuerTokenId").equals(issuerTokenId)
                    && token.optInt("tokenServiceProvider") == tokenServiceProvider) {
                return token;
            }
        }
        return null;
    }

    /**
     * The card's network issues a token for it; it goes into the wallet active.
     */
    static void addToken(Context context, String displayName, String lastDigits, int network, int tokenServiceProvider) {
        createWalletIfNone(context);
        JSONArray tokens = tokens(context);
        try {
            tokens.put(new JSONObject()
                    .put("issuerTokenId", UUID.randomUUID().toString())
                    .put("fpanLastFour", lastDigits)
                    .put("displayName", displayName)
                    .put("network", network)
                    .put("tokenServiceProvider", tokenServiceProvider)
                    .put("tokenState", TOKEN_STATE_ACTIVE));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        store(context).edit().putString("tokens", tokens.toString()).apply();
    }
}
