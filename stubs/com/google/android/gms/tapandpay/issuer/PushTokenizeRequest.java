// Stand-in for Google Pay's PushTokenizeRequest (the TapAndPay SDK is not served): the card an
// issuer asks Google Pay to add to the device wallet.
package com.google.android.gms.tapandpay.issuer;

public class PushTokenizeRequest {
    private boolean isTransit;
    private String displayName;
    private String lastDigits;
    /**
     * Nothing here reads the opaque card, the address or the transit flag, while Google Pay would
     * send the opaque card to the token service provider.
     */
    private byte[] opaquePaymentCard;
    private int network;
    private int tokenServiceProvider;
    private UserAddress userAddress;

    private PushTokenizeRequest() {
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLastDigits() {
        return lastDigits;
    }

    public int getNetwork() {
        return network;
    }

    public int getTokenServiceProvider() {
        return tokenServiceProvider;
    }

    public static class Builder {
        private final PushTokenizeRequest request = new PushTokenizeRequest();

        public Builder setIsTransit(boolean isTransit) {
            request.isTransit = isTransit;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            request.displayName = displayName;
            return this;
        }

        public Builder setLastDigits(String lastDigits) {
            request.lastDigits = lastDigits;
            return this;
        }

        public Builder setOpaquePaymentCard(byte[] opaquePaymentCard) {
            request.opaquePaymentCard = opaquePaymentCard;
            return this;
        }

        public Builder setNetwork(int network) {
            request.network = network;
            return this;
        }

        public Builder setTokenServiceProvider(int tokenServiceProvider) {
            request.tokenServiceProvider = tokenServiceProvider;
            return this;
        }

        public Builder setUserAddress(UserAddress userAddress) {
            request.userAddress = userAddress;
            return this;
        }

        public PushTokenizeRequest build() {
            return request;
        }
    }
}
