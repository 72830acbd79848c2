/*
 * Carries the array of messages parsed from a messages reply.
 */
package digit.android.app.api.messages;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ApiMessagesResponse implements Serializable {

    @Expose
    public Message[] messages;
}
