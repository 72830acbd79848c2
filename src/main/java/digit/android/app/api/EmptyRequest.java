/*
 * Has no fields, so Gson writes an instance as an empty JSON object.
 */
package digit.android.app.api;

public class EmptyRequest {
}
