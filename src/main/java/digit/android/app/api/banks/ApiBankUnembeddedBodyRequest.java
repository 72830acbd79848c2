/*
 * Bank form request that copies four account keys out of a body map into the parent's top-level
 * fields, instead of sending the map itself.
 */
package digit.android.app.api.banks;

import java.util.Map;

public class ApiBankUnembeddedBodyRequest extends ApiBankFormRequest {

    public ApiBankUnembeddedBodyRequest(String bankId, Map<String, String> body) {
        super(bankId);

        String activateAccountId = body.get("activateAccountId");
        String accountNumber = body.get("accountNumber");
        String confirmAccountNumber = body.get("confirmAccountNumber");
        String routingNumber = body.get("routingNumber");

        // A key missing from body leaves its field null, and body itself must be non-null or the
        // get calls throw.
        if (activateAccountId != null) this.activateAccountId = activateAccountId;
        if (accountNumber != null) this.accountNumber = accountNumber;
        if (confirmAccountNumber != null) this.confirmAccountNumber = confirmAccountNumber;
        if (routingNumber != null) this.routingNumber = routingNumber;
    }
}
