package digit.android.app.api.banks;

/**
 * Body of GenericNetworkRequest.addBank; nothing in the app fills it yet.
 */
public class ApiBankAddRequest {
}
