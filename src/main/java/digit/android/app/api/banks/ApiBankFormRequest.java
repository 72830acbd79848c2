/*
 * Abstract base for bank form requests. It holds a final bankId set by either constructor, plus
 * optional account and body fields that subclasses or callers fill in.
 */
package digit.android.app.api.banks;

import com.google.gson.annotations.Expose;

import java.util.Map;

public abstract class ApiBankFormRequest {

    @Expose public final String bankId;

    @Expose public String activateAccountId;
    @Expose public String accountNumber;
    @Expose public String confirmAccountNumber;
    @Expose public String routingNumber;

    @Expose public Map<String, String> body;

    public ApiBankFormRequest(String bankId) {
        this.bankId = bankId;
    }

    /**
     * This is the only constructor that sets body; the other one leaves it null.
     */
    public ApiBankFormRequest(String bankId, Map<String, String> body) {
        this.bankId = bankId;
        this.body = body;

    }
}
