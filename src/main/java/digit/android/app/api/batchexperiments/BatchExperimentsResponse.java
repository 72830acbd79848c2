/*
 * Response carrying a string-to-string variants map, deserialized into a HashMap.
 */
package digit.android.app.api.batchexperiments;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashMap;

public class BatchExperimentsResponse implements Serializable {
    @Expose public HashMap<String, String> variants;
}
