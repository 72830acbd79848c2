// Stand-in for Google Pay's UserAddress (the TapAndPay SDK is not served): the cardholder's
// address sent with a push-provisioning request.
package com.google.android.gms.tapandpay.issuer;

/**
 * Each setter writes into the one instance that build returns, so a later setter call on the same
 * Builder changes an address already built.
 */
public class UserAddress {
    private String name;
    private String phoneNumber;
    private String address1;
    private String address2;
    private String locality;
    private String administrativeArea;
    private String postalCode;
    private String countryCode;

    private UserAddress() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final UserAddress address = new UserAddress();

        public Builder setName(String name) {
            address.name = name;
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            address.phoneNumber = phoneNumber;
            return this;
        }

        public Builder setAddress1(String address1) {
            address.address1 = address1;
            return this;
        }

        public Builder setAddress2(String address2) {
            address.address2 = address2;
            return this;
        }

        public Builder setLocality(String locality) {
            address.locality = locality;
            return this;
        }

        public Builder setAdministrativeArea(String administrativeArea) {
            address.administrativeArea = administrativeArea;
            return this;
        }

        public Builder setPostalCode(String postalCode) {
            address.postalCode = postalCode;
            return this;
        }

        public Builder setCountryCode(String countryCode) {
            address.countryCode = countryCode;
            return this;
        }

        public UserAddress build() {
            return address;
        }
    }
}
