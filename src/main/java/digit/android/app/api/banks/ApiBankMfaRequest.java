/*
 * Bank form request that adds a map of MFA answers, stored as passed, to the parent's bank id.
 */
package digit.android.app.api.banks;

import com.google.gson.annotations.Expose;

import java.util.Map;

public class ApiBankMfaRequest extends ApiBankFormRequest {
    @Expose public final Map<String, String> mfa;

    public ApiBankMfaRequest(String bankId, Map<String, String> mfa) {
        super(bankId);
        this.mfa = mfa;
    }
}
