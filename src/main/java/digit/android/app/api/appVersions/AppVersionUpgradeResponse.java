/*
 * An empty serializable response type with no exposed fields to read.
 */
package digit.android.app.api.appVersions;

import java.io.Serializable;

public class AppVersionUpgradeResponse implements Serializable {

}
