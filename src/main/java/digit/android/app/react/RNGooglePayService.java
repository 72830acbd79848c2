/*
 * Exposes Google Pay TapAndPay issuer operations to JavaScript: reading wallet and device ids,
 * creating a wallet, push-provisioning a card, reporting a token's state and opening a token.
 * createWallet and startPushProvisioning store their promise in a field and launch a Google Pay
 * activity with a request code. The two listeners registered in the constructor settle and clear
 * that field when a result arrives with the matching code. The other methods settle their promises
 * from Task callbacks. Every method first rejects with NO_ACTIVITY_ERROR when there is no current
 * activity.
 */
package digit.android.app.react;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.AvailabilityException;
import com.google.android.gms.tapandpay.TapAndPay;
import com.google.android.gms.tapandpay.TapAndPayClient;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.TokenInfo;
import com.google.android.gms.tapandpay.issuer.UserAddress;
import com.google.android.gms.tapandpay.issuer.ViewTokenRequest;

import digit.android.app.base.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RNGooglePayService extends ReactContextBaseJavaModule {
    // RN promise resolutions/rejection
    private static final String RESULT_CANCELED = "canceled";
    /**
     * Resolution values sent to JavaScript from the activity-result listeners.
     */
    private static final String RESULT_COMPLETED = "completed";
    private static final String RESULT_ERROR = "error";

    // RN request values
    private static final String DEVICE_ID = "deviceId";
    /**
     * Keys of the map resolved by getClientWalletData.
     */
    private static final String WALLET_ID = "walletId";

    // Activity Request codes
    private static final int CREATE_WALLET_ACTIVITY = 2222;
    /**
     * Each listener acts only on its own code, so the two codes must stay distinct.
     */
    private static final int PROVISIONING_REQUEST_ACTIVITY = 1111;

    // Network and Token Provider
    private static final int NETWORK = 4;
    /**
     * Passed unchanged as the network and the token service provider of every push-tokenize
     * request.
     */
    private static final int TOKEN_PROVIDER = 4;

    // Push provisioning request error responses
    private static final String NO_ACTIVITY_ERROR = "Must be called from an Activity context";
    private static final String NULL_TOKENIZE_REQUEST_ERROR =
            "A non-null OpaquePaymentCard value is required for provisioning";
    private static final String UNEXPECTED_PROVISIONING_RESULT =
            "Unexpected result from Google Pay provisioning Activity";

    // Token 'Get Status' rejection/resolution messages
    private static final String TOKEN_STATE_API_NOT_AVAILABLE_ERROR = "api_not_available";
    private static final String NO_CARD_FOUND_ERROR = "No active or pending card found in wallet";
    private static final String TOKEN_STATE_NOT_FOUND = "not_found";

    // Create a wallet error resolution responses
    private static final String UNEXPECTED_CREATE_WALLET_RESULT =
            "Unexpected result from Google Pay wallet creation Activity";

    // Interface to abstract retrieval and clearing of stored promises
    private interface PromiseReference {
        Promise getPromise();

        void clear();
    }

    // Promises
    private Promise createWalletPromise;
    /**
     * Each holds at most one pending promise; a new call replaces it, and only the latest stored
     * promise is settled by its listener.
     */
    private Promise pushProvisioningPromise;

    // Card Status Codes: active (5), pending (2), needs identity verification (3)
    private static final ArrayList<Integer> VALID_TOKEN_STATES = new ArrayList<>(
            Arrays.asList(5, 2, 3));

    /**
     * Both listeners are registered once per module instance, and each receives every activity
     * result the context dispatches.
     */
    RNGooglePayService(ReactApplicationContext context) {
        super(context);

        // Activity Event listener for wallet creation
        ActivityEventListener walletCreationListener = createActivityEventListener(new PromiseReference() {
            @Override
            public Promise getPromise() {
                return createWalletPromise;
            }

            @Override
            public void clear() {
                createWalletPromise = null;
            }
        }, CREATE_WALLET_ACTIVITY, UNEXPECTED_CREATE_WALLET_RESULT);

        // Activity Event Listener for push provisioning
        ActivityEventListener pushProvisioningListener = createActivityEventListener(new PromiseReference() {
            @Override
            public Promise getPromise() {
                return pushProvisioningPromise;
            }

            @Override
            public void clear() {
                pushProvisioningPromise = null;
            }
        }, PROVISIONING_REQUEST_ACTIVITY, UNEXPECTED_PROVISIONING_RESULT);

        context.addActivityEventListener(walletCreationListener);
        context.addActivityEventListener(pushProvisioningListener);
    }

    @ReactMethod
    public void getClientWalletData(Promise promise) {
        if (getCurrentActivity() == null) {
            promise.reject(RESULT_ERROR, NO_ACTIVITY_ERROR);
            return;
        }

        try {
            WritableMap map = new WritableNativeMap();
            TapAndPayClient tapAndPayClient = TapAndPay.getClient(getCurrentActivity());
            // The wallet id is written in the first step and the hardware id in the second, so the
            // resolved map holds both only after both calls succeed; a failure in either reaches
            // the failure listener.
            tapAndPayClient.getActiveWalletId()
                    .continueWithTask(task -> {
                        map.putString(WALLET_ID, task.getResult());
                        return tapAndPayClient.getStableHardwareId();
                    })
                    .addOnSuccessListener(stableHardwareId -> {
                        map.putString(DEVICE_ID, stableHardwareId);
                        promise.resolve(map);
                    })
                    .addOnFailureListener(e -> {
                        if (e instanceof ApiException) {
                            // no wallet is linked to this account (status 15002), return empty response
                            if (((ApiException) e).getStatusCode() == 15002) {
                                // The result is {walletId: null, deviceId: null}, which JavaScript
                                // can tell apart from a rejection.
                                map.putString(WALLET_ID, null);
                                map.putString(DEVICE_ID, null);
                                promise.resolve(map);
                                return;
                            }

                            // Any other ApiException status is reported as api_not_available.
                            promise.reject(RESULT_ERROR, TOKEN_STATE_API_NOT_AVAILABLE_ERROR);
                            return;
                        }

                        promise.reject(RESULT_ERROR, e);
                    });
        } catch (Exception e) {
            // Covers synchronous failures, such as getting the client, before any Task is running.
            promise.reject(e);
        }
    }

    @ReactMethod
    public void createWallet(Promise promise) {
        if (getCurrentActivity() == null) {
            promise.reject(RESULT_ERROR, NO_ACTIVITY_ERROR);
            return;
        }

        try {
            // Stored before launching so the walletCreationListener can find it when the result
            // arrives with CREATE_WALLET_ACTIVITY.
            createWalletPromise = promise;
            TapAndPayClient tapAndPayClient = TapAndPay.getClient(getCurrentActivity());
            tapAndPayClient.createWallet(getCurrentActivity(), CREATE_WALLET_ACTIVITY);
        } catch (Exception e) {
            createWalletPromise.reject(RESULT_ERROR, e);
            createWalletPromise = null;
        }
    }

    @ReactMethod
    public void startPushProvisioning(ReadableMap cardMap, ReadableMap addressMap, Promise promise) {
        if (getCurrentActivity() == null) {
            promise.reject(RESULT_ERROR, NO_ACTIVITY_ERROR);
            return;
        }

        try {
            pushProvisioningPromise = promise;
            TapAndPayClient tapAndPayClient = TapAndPay.getClient(getCurrentActivity());

            // Missing or null maps give null fields rather than exceptions, so a missing
            // opaquePaymentCard shows up as a null request.
            PushTokenizeRequest request = getPushTokenizeRequest(new CardData(cardMap),
                    new DigitUserAddress(addressMap));
            // Throwing sends control into the catch below, which rejects with this message and
            // clears the stored promise.
            if (request == null) {
                // Callback for null check failure
                throw new Exception(NULL_TOKENIZE_REQUEST_ERROR);
            }

            // Provisioning start
            tapAndPayClient.pushTokenize(getCurrentActivity(), request, PROVISIONING_REQUEST_ACTIVITY);
        } catch (Exception e) {
            // The promise was stored before anything could throw, so it is non-null here.
            pushProvisioningPromise.reject(RESULT_ERROR, e);
            pushProvisioningPromise = null;
        }
    }

    @ReactMethod
    public void getTokenState(String lastDigits, Promise promise) {
        if (getCurrentActivity() == null) {
            promise.reject(RESULT_ERROR, NO_ACTIVITY_ERROR);
            return;
        }

        try {
            TapAndPayClient tapAndPayClient = TapAndPay.getClient(getCurrentActivity());

            // Check Google Play Services Availability, and continue with listTokens() function only when available
            // Handling 'onFailureListener()' to resolve not-available status
            GoogleApiAvailability.getInstance()
                    .checkApiAvailability(tapAndPayClient)
                    .continueWithTask(task -> tapAndPayClient.listTokens())
                    .addOnFailureListener(e -> {
                        if (e instanceof AvailabilityException || e instanceof ApiException) {
                            promise.reject(RESULT_ERROR, TOKEN_STATE_API_NOT_AVAILABLE_ERROR);
                            return;
                        }

                        promise.reject(RESULT_ERROR, e);
                    })
                    .addOnSuccessListener(tokenInfos -> {
                        // Only the first token whose last four digits match is used, whatever its
                        // state; e.g. lastDigits "1234" and a matching token in state 5 resolves
                        // "active".
                        for (TokenInfo tokenInfo : tokenInfos) {
                            if (tokenInfo.getFpanLastFour().equals(lastDigits)) {
                                // resolve with the state of the first token matching the last digits
                                promise.resolve(getStringifiedTokenState(tokenInfo.getTokenState()));
                                return;
                            }
                        }

                        // No match is a resolution, not a rejection, so JavaScript receives
                        // "not_found" as an ordinary state.
                        promise.resolve(TOKEN_STATE_NOT_FOUND);
                    });
        } catch (Exception e) {
            promise.reject(RESULT_ERROR, e);
        }
    }

    @ReactMethod
    public void viewToken(String lastDigits, Promise promise) {
        if (getCurrentActivity() == null) {
            promise.reject(RESULT_ERROR, NO_ACTIVITY_ERROR);
            return;
        }

        try {
            TapAndPayClient tapAndPayClient = TapAndPay.getClient(getCurrentActivity());
            // Unlike getTokenState, there is no availability check first; any listTokens failure
            // rejects with the raw exception.
            tapAndPayClient.listTokens().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    promise.reject(RESULT_ERROR, task.getException());
                    return;
                }

                List<TokenInfo> tokenInfos = task.getResult();
                for (TokenInfo tokenInfo : tokenInfos) {
                    // A token whose digits match but whose state is not active, pending or needs
                    // identity verification is skipped, and the search continues.
                    boolean shouldViewThisToken = VALID_TOKEN_STATES.contains(tokenInfo.getTokenState())
                            && tokenInfo.getFpanLastFour().equals(lastDigits);
                    if (shouldViewThisToken) {
                        ViewTokenRequest request = new ViewTokenRequest.Builder()
                                .setIssuerTokenId(tokenInfo.getIssuerTokenId())
                                .setTokenServiceProvider(tokenInfo.getTokenServiceProvider())
                                .build();

                        // viewToken yields a PendingIntent; send() launches the wallet's token
                        // screen, and the promise resolves with null once it is sent, not when the
                        // screen closes.
                        tapAndPayClient.viewToken(request).addOnCompleteListener(viewTokenInvocation -> {
                            if (!viewTokenInvocation.isSuccessful()) {
                                promise.reject(RESULT_ERROR, viewTokenInvocation.getException());
                                return;
                            }
                            try {
                                viewTokenInvocation.getResult().send();
                                promise.resolve(null);
                            } catch (Exception e) {
                                promise.reject(e);
                            }
                        });
                        // Stops after the first eligible token so only one view request is made
                        // and the promise is settled once.
                        return;
                    }
                }

                // Reached only when no token has both the matching digits and an accepted state.
                promise.reject(RESULT_ERROR, NO_CARD_FOUND_ERROR);
            });
        } catch (Exception e) {
            promise.reject(RESULT_ERROR, e);
        }
    }

    /**
     * Returns null when no opaque card was supplied; the card string is turned into bytes with the
     * platform default charset, and address fields are added only when non-empty.
     */
    private PushTokenizeRequest getPushTokenizeRequest(CardData cardData, DigitUserAddress userAddress) {
        if (cardData.getOpaquePaymentCard() == null) {
            return null;
        }

        return new PushTokenizeRequest.Builder()
                .setIsTransit(false)
                .setDisplayName(cardData.getDisplayName())
                .setLastDigits(cardData.getLast4Digits())
                .setOpaquePaymentCard(cardData.getOpaquePaymentCard())
                .setNetwork(NETWORK)
                .setTokenServiceProvider(TOKEN_PROVIDER)
                .setUserAddress(userAddress.generateGoogleUserAddress())
                .build();
    }

    /**
     * The returned listener ignores results with another request code or with no pending promise.
     * RESULT_OK resolves "completed"; RESULT_CANCELED and 8 resolve "canceled"; any other code
     * rejects with defaultError. It then clears the promise so a later result with the same code
     * is ignored.
     */
    private ActivityEventListener createActivityEventListener(PromiseReference reference, int requestCode,
                                                              String defaultError) {
        return new BaseActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int incomingRequestCode, int resultCode, Intent data) {
                if (incomingRequestCode != requestCode) {
                    return;
                }

                if (reference == null || reference.getPromise() == null) {
                    return;
                }

                Promise promise = reference.getPromise();
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        promise.resolve(RESULT_COMPLETED);
                        break;
                    case Activity.RESULT_CANCELED:
                    case 8:
                        promise.resolve(RESULT_CANCELED);
                        break;
                    default:
                        promise.reject(RESULT_ERROR, defaultError);
                }

                reference.clear();
            }
        };
    }

    @Override
    public String getName() {
        return "RNGooglePayService";
    }

    /**
     * Names the three states listed in VALID_TOKEN_STATES; any other value becomes
     * "unsupported_state".
     */
    String getStringifiedTokenState(int tokenState) {
        switch (tokenState) {
            case 2:
                return "pending";
            case 3:
                return "needs_idv";
            case 5:
                return "active";
            default:
                return "unsupported_state";
        }
    }

    /**
     * Snapshot of the card fields sent from JavaScript; any absent key is stored as null.
     */
    private final class CardData {
        private static final String OPAQUE_PAYMENT_CARD = "opaquePaymentCard";
        private static final String DISPLAY_NAME = "displayName";
        private static final String LAST_4_DIGITS = "last4Digits";

        private final String opaquePaymentCard;
        private final String displayName;
        private final String last4Digits;

        private CardData(ReadableMap data) {
            ReadableStringMap stringMap = new ReadableStringMap(data);
            opaquePaymentCard = stringMap.get(OPAQUE_PAYMENT_CARD);
            displayName = stringMap.get(DISPLAY_NAME);
            last4Digits = stringMap.get(LAST_4_DIGITS);
        }

        /**
         * Builds a new byte array on each call with the platform default charset, or null when the
         * card value is missing.
         */
        byte[] getOpaquePaymentCard() {
            return opaquePaymentCard != null ? opaquePaymentCard.getBytes() : null;
        }

        String getDisplayName() {
            return displayName;
        }

        String getLast4Digits() {
            return last4Digits;
        }
    }

    /**
     * Snapshot of the address fields sent from JavaScript, each null when absent.
     */
    private final class DigitUserAddress {
        private static final String FIRST_NAME = "firstName";
        private static final String LAST_NAME = "lastName";
        private static final String PHONE = "phone";
        private static final String ADDRESS_1 = "address1";
        private static final String ADDRESS_2 = "address2";
        private static final String CITY = "city";
        private static final String STATE = "state";
        private static final String ZIP = "zip";
        private static final String COUNTRY_CODE = "addressCountryCode";

        private final String firstName;
        private final String lastName;
        private final String phone;
        private final String address1;
        private final String address2;
        private final String city;
        private final String state;
        private final String zip;
        private final String countryCode;

        DigitUserAddress(ReadableMap data) {
            ReadableStringMap stringMap = new ReadableStringMap(data);
            firstName = stringMap.get(FIRST_NAME);
            lastName = stringMap.get(LAST_NAME);
            phone = stringMap.get(PHONE);
            address1 = stringMap.get(ADDRESS_1);
            address2 = stringMap.get(ADDRESS_2);
            city = stringMap.get(CITY);
            state = stringMap.get(STATE);
            zip = stringMap.get(ZIP);
            countryCode = stringMap.get(COUNTRY_CODE);
        }

        /**
         * Empty or null fields are left off the builder. A name is set only when both parts are
         * present: "Jane" and "Doe" give "Jane Doe", while "Jane" alone sets no name.
         */
        UserAddress generateGoogleUserAddress() {
            UserAddress.Builder builder = UserAddress.newBuilder();
            if (Strings.isNotEmpty(firstName) && Strings.isNotEmpty(lastName)) {
                builder.setName(String.format("%s %s", firstName, lastName));
            }
            if (Strings.isNotEmpty(phone)) builder.setPhoneNumber(phone);
            if (Strings.isNotEmpty(address1)) builder.setAddress1(address1);
            if (Strings.isNotEmpty(address2)) builder.setAddress2(address2);
            if (Strings.isNotEmpty(city)) builder.setLocality(city);
            if (Strings.isNotEmpty(state)) builder.setAdministrativeArea(state);
            if (Strings.isNotEmpty(zip)) builder.setPostalCode(zip);
            if (Strings.isNotEmpty(countryCode)) builder.setCountryCode(countryCode);

            return builder.build();
        }
    }

    /**
     * Class for easy access of string only data inside ReadableMap.
     */
    private final class ReadableStringMap {
        private ReadableMap mMap;

        ReadableStringMap(ReadableMap data) {
            mMap = data;
        }

        public String get(String key) {
            return mMap == null ? null : mMap.hasKey(key) ? mMap.getString(key) : null;
        }
    }
}
