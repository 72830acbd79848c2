/*
 * Holds three logo variants, small, medium and large, as strings that Gson fills in.
 */
package digit.android.app.api.banks;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Logo implements Serializable {
    public Logo() {};

    @Expose public String  small;
    @Expose public String  medium;
    @Expose public String  large;
}
