// Stand-in for Google Pay's TokenInfo (the TapAndPay SDK is not served): a card token held in the
// device wallet.
package com.google.android.gms.tapandpay.issuer;

public class TokenInfo {
    private final String issuerTokenId;
    private final String fpanLastFour;
    private final int tokenServiceProvider;
    private final int tokenState;

    public TokenInfo(String issuerTokenId, String fpanLastFour, int tokenServiceProvider, int tokenState) {
        this.issuerTokenId = issuerTokenId;
        this.fpanLastFour = fpanLastFour;
        this.tokenServiceProvider = tokenServiceProvider;
        this.tokenState = tokenState;
    }

    public String getIssuerTokenId() {
        return issuerTokenId;
    }

    public String getFpanLastFour() {
        return fpanLastFour;
    }

    public int getTokenServiceProvider() {
        return tokenServiceProvider;
    }

    public int getTokenState() {
        return tokenState;
    }
}
