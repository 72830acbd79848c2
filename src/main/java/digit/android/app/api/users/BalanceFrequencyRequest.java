package digit.android.app.api.users;

import com.google.gson.annotations.Expose;

/**
 * How often the user hears about the balance: "weekly" or "daily".
 */
public class BalanceFrequencyRequest {
    @Expose public final String balanceFrequency;

    public BalanceFrequencyRequest(String balanceFrequency) {
        this.balanceFrequency = balanceFrequency;
    }
}
