// Stand-in for Google Pay's TapAndPay entry point (the TapAndPay SDK is not served).
package com.google.android.gms.tapandpay;

import android.app.Activity;

public class TapAndPay {
    public static TapAndPayClient getClient(Activity activity) {
        return new TapAndPayClient(activity);
    }
}
