/*
 * Checks Experiments.enrollInExperiments against the local API server. A pre-opt-in experiment
 * whose variant is already in the default shared preferences keeps it, and one without a variant
 * gets one from the server. When every listed experiment has a stored variant, the callback
 * succeeds before the call returns, even with the server stopped. The @After clears the static
 * preOptInExperiments list so names added here don't reach later tests in the same JVM.
 */
package digit.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExperimentsTest {
    @Rule public StandIn standIn = new StandIn();

    @After
    public void forgetExperiments() {
        Experiments.preOptInExperiments.clear();
    }

    @Test
    public void enrollsOnlyInExperimentsWithoutAVariant() {
        StandIn.logIn("sam@example.com", "savings123");
        Experiments.preOptInExperiments.add("welcomeMatLogin");
        Experiments.preOptInExperiments.add("stored");
        // The variant is stored under the experiment's own name as key, which the assertion on
        // "mine" shows is kept as is.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("stored", "mine").commit();

        AtomicBoolean done = new AtomicBoolean();
        Experiments.enrollInExperiments(callback(done));
        StandIn.await(done::get);

        // The server may pick either arm, so both allowed names are accepted.
        assertTrue(Experiments.getExperimentVariant("welcomeMatLogin").matches("control|welcomeMatLoginVariant"));
        assertEquals("mine", Experiments.getExperimentVariant("stored"));
    }

    @Test
    public void succeedsWithoutARequestWhenEveryVariantIsStored() {
        // With the server stopped any request would fail and reach failure(), which throws, so a
        // success shows no request was made.
        standIn.server.stop();
        Experiments.preOptInExperiments.add("stored");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("stored", "mine").commit();

        AtomicBoolean done = new AtomicBoolean();
        Experiments.enrollInExperiments(callback(done));

        // No await here: success() must already have run when enrollInExperiments returns.
        assertTrue(done.get());
    }

    private static Experiments.ExperimentsCallback callback(AtomicBoolean done) {
        return new Experiments.ExperimentsCallback() {
            @Override
            public void success() {
                done.set(true);
            }

            @Override
            public void failure() {
                // Throwing fails the test at once instead of leaving await to hit its ten-second
                // timeout.
                throw new AssertionError("enrolment failed");
            }
        };
    }
}
