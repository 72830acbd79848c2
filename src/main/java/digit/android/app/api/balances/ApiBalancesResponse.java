/*
 * Response holding a nested Balances object whose balance and available balance arrive as strings
 * rather than numbers.
 */
package digit.android.app.api.balances;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ApiBalancesResponse implements Serializable {

    @Expose public Balances balances;

    public class Balances implements Serializable {
        @Expose public String balance;
        @Expose public String availableBalance;
    }
}
