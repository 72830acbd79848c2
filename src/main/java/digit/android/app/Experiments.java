/*
 * Keeps experiment assignments in the default shared preferences, with the experiment name as the
 * key and the assigned variant as the value. enrollInExperiments asks the server only about names
 * in preOptInExperiments that have no stored variant, writes every returned pair, then reports
 * through ExperimentsCallback. getEnrolledVariants and getExperimentVariant read that same store
 * afterwards. The store is opened when the class loads, so AppApplication.context must be set
 * before any member here is first used.
 */
package digit.android.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import digit.android.app.api.Server;
import digit.android.app.api.batchexperiments.BatchExperimentsResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Experiments {

    /**
     * Evaluated once, when the class is initialized, and every method here shares this one
     * instance.
     */
    private static SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppApplication.context);

    /**
     * Public and mutable; each name serves both as the preference key checked for a stored variant
     * and as the experiment id sent to the server. As shown it is empty, so enrollment succeeds at
     * once and getEnrolledVariants returns an empty list.
     */
    public static List<String> preOptInExperiments = new ArrayList<>(Arrays.asList(
            // Write names of experiments to enroll in here
    ));

    /**
     * Returns stored variant values, not experiment names, in preOptInExperiments order and skips
     * names with nothing stored; for names x and y where only y has variant v, the result is [v].
     */
    public static List<String> getEnrolledVariants() {
        List<String> enrolledVariants = new ArrayList<>();
        for (String key : preOptInExperiments) {
            String experimentVariant = prefs.getString(key, null);
            if (experimentVariant != null) {
                enrolledVariants.add(experimentVariant);
            }
        }
        return enrolledVariants;
    }
    
    /**
     * A missing key gives an empty string here rather than null, and the key need not appear in
     * preOptInExperiments.
     */
    public static String getExperimentVariant(String key) {
        return prefs.getString(key, "");
    }

    // Only enroll in experiments we don't have stored variants for
    // If all experiments are enrolled, success will be called immediately with no network call
    public static void enrollInExperiments(final ExperimentsCallback callback) {
        List<String> experimentsToEnroll = new ArrayList<>();
        for (String experimentName: preOptInExperiments) {
            // A null default marks a name that has never been assigned; a stored empty string
            // still counts as enrolled and is not requested again.
            if (prefs.getString(experimentName, null) == null) {
                experimentsToEnroll.add(experimentName);
            }
        }
        if (experimentsToEnroll.size() == 0) {
            callback.success();
        } else {
            // Pending names are joined with commas into one path segment, so pending a and b are
            // requested together as a,b, with the anonymous analytics id added as a query
            // parameter.
            Server.getApi().enrollInPreOptInExperiments(TextUtils.join(",", experimentsToEnroll), DigitAnalytics.getAnonymousId(AppApplication.context), new Callback<BatchExperimentsResponse>() {
                @Override
                public void success(BatchExperimentsResponse batchExpResponse, Response response) {
                    SharedPreferences.Editor editor = prefs.edit();
                    // Every returned key is stored as given, including keys not in
                    // preOptInExperiments; any name the server leaves out stays unset and is
                    // requested again on the next call.
                    for (Map.Entry<String, String> entry : batchExpResponse.variants.entrySet()) {
                        editor.putString(entry.getKey(), entry.getValue());
                    }
                    // commit writes synchronously before the caller hears of success, so reads
                    // made from the success handler already see the new variants.
                    editor.commit();
                    callback.success();
                }

                @Override
                public void failure(RetrofitError error) {
                    // Nothing is written on failure, so every pending name stays unenrolled and is
                    // requested again by the next call.
                    callback.failure();
                }
            });
        }
    }

    /**
     * Gets success after an immediate or stored enrollment and gets failure when the request
     * fails.
     */
    public interface ExperimentsCallback {
        void success();
        void failure();
    }
}
