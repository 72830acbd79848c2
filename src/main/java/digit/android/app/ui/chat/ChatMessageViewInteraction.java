/*
 * Callbacks a message view uses to report a send request or a ledger tap.
 */
package digit.android.app.ui.chat;

import android.view.View;

public interface ChatMessageViewInteraction {
    void clickedToSendMessage(String messageString, String source);
    void clickedToViewLedger(String ledgerId, View view);
}
