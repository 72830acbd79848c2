/*
 * A chat message as parsed from JSON, with a rich card that may be absent, read from the JSON key
 * "card".
 */
package digit.android.app.api.messages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Message implements Serializable {

    @Expose public String id;
    @Expose public Date createdAt;
    @Expose public boolean isPositiveResponse;
    @Expose public String senderId;
    @Expose public String body;
    @Expose public String mediaUrl;
    @SerializedName("card") public RichCard richCard;

    /**
     * Checks null first so a message without a card returns false instead of throwing; a card
     * counts only with at least one row.
     */
    public boolean hasValidRichCard(){
        return (richCard != null) && richCard.isValid();
    }

}
