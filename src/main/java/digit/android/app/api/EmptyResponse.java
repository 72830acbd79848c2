/*
 * Has no fields, so Gson reads any JSON object into it and discards its members.
 */
package digit.android.app.api;

public class EmptyResponse {
}
