/*
 * Gson model of an error body: a numeric code plus an Errors object holding error and mfa
 * messages.
 */
package digit.android.app.api;

import com.google.gson.annotations.Expose;

public class ApiErrorResponse {
    @Expose
    public int code;

    @Expose
    public Errors errors;

    public class Errors {
        @Expose
        public String error;

        @Expose
        public String mfa;
    }
}
