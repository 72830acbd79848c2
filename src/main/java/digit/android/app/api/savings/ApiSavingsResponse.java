/*
 * Carries the array of savings entries parsed from a savings reply.
 */
package digit.android.app.api.savings;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ApiSavingsResponse implements Serializable {

    @Expose
    public Saving[] savings;
}
