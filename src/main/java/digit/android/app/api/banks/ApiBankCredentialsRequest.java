/*
 * Bank form request that adds a credentials map, stored exactly as passed, to the bank id set by
 * the parent.
 */
package digit.android.app.api.banks;

import com.google.gson.annotations.Expose;

import java.util.Map;

public class ApiBankCredentialsRequest extends ApiBankFormRequest {
    @Expose public final Map<String, String> credentials;

    public ApiBankCredentialsRequest(String bankId, Map<String, String> credentials) {
        super(bankId);
        this.credentials = credentials;
    }
}
