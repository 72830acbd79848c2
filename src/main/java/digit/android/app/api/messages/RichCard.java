/*
 * A rich card is a list of rows read from the "rows" key plus a ledger id that may be null.
 */
package digit.android.app.api.messages;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RichCard implements Serializable {

    @SerializedName("rows") public ArrayList<RichCardRow> richCardRows;

    public String ledgerId;

    /**
     * Null and empty row lists both give false, so isValid rejects a card with no rows.
     */
    public boolean hasRows() {
        return richCardRows != null && richCardRows.size() > 0;
    }

    public boolean isValid(){
        return this.hasRows();
    }

    /**
     * Any non-null ledgerId, even an empty one, means the card should lead to a ledger.
     */
    public boolean shouldHaveTransitionToLedger(){
        return ledgerId != null;
    }
}
