// Stand-in for the Singular attribution SDK's configuration (an outside service).
package com.singular.sdk;

import android.content.Intent;

public class SingularConfig {
    public SingularConfig(String apiKey, String secret) {
    }

    public SingularConfig withSingularLink(Intent intent, SingularLinkHandler handler) {
        return this;
    }
}
