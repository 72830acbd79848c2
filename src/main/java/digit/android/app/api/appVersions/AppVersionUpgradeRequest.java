/*
 * Request body whose only exposed field is a ClientInfo snapshot, taken when the request is
 * constructed.
 */
package digit.android.app.api.appVersions;

import com.google.gson.annotations.Expose;

import digit.android.app.api.common.ClientInfo;

import java.io.Serializable;

public class AppVersionUpgradeRequest implements Serializable {

    @Expose public final ClientInfo clientInfo;

    public AppVersionUpgradeRequest() {
        this.clientInfo = new ClientInfo();
    }
}
