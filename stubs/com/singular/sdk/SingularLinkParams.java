// Stand-in for the Singular attribution SDK's resolved link (an outside service).
package com.singular.sdk;

public interface SingularLinkParams {
    String getPassthrough();

    boolean isDeferred();
}
