/*
 * Wraps ledger rows and counts those whose type is exactly "Transfer", so callers can ask whether
 * any transfer row exists.
 */
package digit.android.app.api.ledger;

import com.google.gson.annotations.Expose;

import digit.android.app.api.messages.RichCardRow;

import java.io.Serializable;

public class LedgerDetailResponse implements Serializable {


    @Expose
    public RichCardRow[] rows;

    public int getTransferRowCount() {
        int count = 0;
        // Rows with a null type are skipped; types Transfer, null, Deposit, Transfer give a count
        // of 2.
        for (RichCardRow row : rows) {

            if (row.type != null && row.type.equals("Transfer")) {
                count++;
            }
        }
        return count;
    }

    public boolean hasTransferRows() {

        return getTransferRowCount() > 0;

    }
}
