/*
 * Response listing banks, each with an id, a name, a Logo with small, medium and large strings,
 * and two colors.
 */
package digit.android.app.api.banks;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ApiBanksResponse implements Serializable {

    @Expose public Bank[]   banks;

    public class Bank implements Serializable {
        @Expose public String id;
        @Expose public String name;
        @Expose public Logo   logo;
        @Expose public String primaryColor;
        @Expose public String secondaryColor;
    }
}
