// Stand-in for Google Play services' AvailabilityException (play-services-base, not used here):
// an API can't be used on this device.
package com.google.android.gms.common.api;

public class AvailabilityException extends Exception {
    public AvailabilityException(String message) {
        super(message);
    }
}
