/*
 * Builds an outgoing message request: only the body varies per call, while senderId is the fixed
 * literal shown and a new ClientInfo is attached.
 */
package digit.android.app.api.messages;

import com.google.gson.annotations.Expose;

import digit.android.app.api.common.ClientInfo;

import java.io.Serializable;

public class ApiPostMessageRequest implements Serializable {

    @Expose public final Message message;
    @Expose public final ClientInfo clientInfo;

    public ApiPostMessageRequest(String body) {
        // Id, createdAt and the card stay unset on the outgoing message.
        this.message = new Message();
        this.message.senderId = "senderId";
        this.message.body = body;

        this.clientInfo = new ClientInfo();
    }
}
