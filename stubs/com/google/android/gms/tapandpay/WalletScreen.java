// Part of the Google Pay stand-in (the TapAndPay SDK is not served): the screens Google Pay would
// show to create the wallet, add a card, or show a card. Creating and adding change the device
// wallet when the person confirms and finish with RESULT_OK; Back cancels (RESULT_CANCELED).
package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class WalletScreen extends Activity {
    static final String ACTION_CREATE_WALLET = "com.google.android.gms.tapandpay.CREATE_WALLET";
    static final String ACTION_PUSH_TOKENIZE = "com.google.android.gms.tapandpay.PUSH_TOKENIZE";
    static final String ACTION_VIEW_TOKEN = "com.google.android.gms.tapandpay.VIEW_TOKEN";
    static final String EXTRA_DISPLAY_NAME = "displayName";
    static final String EXTRA_LAST_DIGITS = "lastDigits";
    static final String EXTRA_NETWORK = "network";
    static final String EXTRA_TOKEN_SERVICE_PROVIDER = "tokenServiceProvider";
    static final String EXTRA_ISSUER_TOKEN_ID = "issuerTokenId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        TextView message = new TextView(this);
        message.setId(android.R.id.message);
        Button button = new Button(this);
        button.setId(android.R.id.button1);

        switch (String.valueOf(intent.getAction())) {
            case ACTION_CREATE_WALLET:
                message.setText("Set up Google Pay on this device");
                button.setText("Continue");
                button.setOnClickListener(v -> {
                    DeviceWallet.createWalletIfNone(this);
                    setResult(RESULT_OK);
                    finish();
                });
                break;
            case ACTION_PUSH_TOKENIZE:
                message.setText("Add " + intent.getStringExtra(EXTRA_DISPLAY_NAME) + " ending in "
                        + intent.getStringExtra(EXTRA_LAST_DIGITS) + " to Google Pay");
                button.setText("Add card");
                // Pressing the button adds the card at once, and no terms, identity check or
                // verification step follows, as Google Pay may ask for.
                button.setOnClickListener(v -> {
                    DeviceWallet.addToken(this, intent.getStringExtra(EXTRA_DISPLAY_NAME),
                            intent.getStringExtra(EXTRA_LAST_DIGITS), intent.getIntExtra(EXTRA_NETWORK, 0),
                            intent.getIntExtra(EXTRA_TOKEN_SERVICE_PROVIDER, 0));
                    setResult(RESULT_OK);
                    finish();
                });
                break;
            case ACTION_VIEW_TOKEN:
                JSONObject token = DeviceWallet.token(this, intent.getStringExtra(EXTRA_ISSUER_TOKEN_ID),
                        intent.getIntExtra(EXTRA_TOKEN_SERVICE_PROVIDER, 0));
                message.setText(token == null ? "Card not found"
                        : token.optString("displayName") + " ending in " + token.optString("fpanLastFour"));
                button.setText("Done");
                button.setOnClickListener(v -> finish());
                break;
            default:
                finish();
                return;
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(message);
        layout.addView(button);
        setContentView(layout);
    }
}
