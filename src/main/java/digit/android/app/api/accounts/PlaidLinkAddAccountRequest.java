/*
 * Request body for adding an account through Plaid Link. The public token and API version sit at
 * the top level, while the institution id is nested two levels down, in the type field of an
 * Institution inside metadata. The nested classes exist only to give the body that shape.
 */
package digit.android.app.api.accounts;

import com.google.gson.annotations.Expose;

public class PlaidLinkAddAccountRequest {
    @Expose
    public final String publicToken;
    @Expose
    public MetaData metadata;
    @Expose
    public String apiVersion;

    public PlaidLinkAddAccountRequest(String publicToken, String institutionId, String apiVersion){
        this.publicToken = publicToken;
        this.metadata = new MetaData(institutionId);
        this.apiVersion = apiVersion;
    }


    private class MetaData{
        @Expose
        private final Institution institution;

        private MetaData(String institutionId){
            institution = new Institution(institutionId);
        }

        private class Institution{
            @Expose
            public final String type;

            private Institution(String institutionId) {
                this.type = institutionId;
            }
        }
    }
}
