/*
 * One row of a rich card: display fields, money amounts and a ledger link, any of which may be
 * null; the JSON key "_id" fills id.
 */
package digit.android.app.api.messages;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RichCardRow implements Serializable {

    @SerializedName("_id") public String id;
    public String emoji;
    public String type;
    public String title;
    public String text;
    public String status;
    public String action;
    public Money money;
    public Money currentMoney;
    public Money targetMoney;
    /**
     * Boxed Long, so a row without a date keeps null here.
     */
    public Long date;
    public String ledgerId;

    /**
     * The row's type doubles as its template name.
     */
    public String template() {
        return type;
    }

    public boolean isActionable() {
        return action != null;
    }

    public boolean shouldHaveTransitionToLedger(){
        return ledgerId != null;
    }

    /**
     * Each amount comes as a number plus a ready-made display string.
     */
    public class Money implements Serializable {
        public Double amount;
        public String display;
    }
}
