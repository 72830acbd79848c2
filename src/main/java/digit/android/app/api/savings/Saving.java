/*
 * One savings entry; amount and createdAt stay raw strings and are not parsed here.
 */
package digit.android.app.api.savings;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Saving implements Serializable {

    @Expose public String id;
    @Expose public String type;
    @Expose public String amount;
    @Expose public String reason;
    @Expose public String status;
    @Expose public String destination;
    @Expose public String createdAt;
}
