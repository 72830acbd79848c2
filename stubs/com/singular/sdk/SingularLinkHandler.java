// Stand-in for the Singular attribution SDK's link callback (an outside service).
package com.singular.sdk;

public interface SingularLinkHandler {
    void onResolved(SingularLinkParams params);
}
