package digit.android.app;

/**
 * Shared constants; the API and fragment classes implement it.
 */
public interface Constants {
}
