/*
 * Native module "RNDownloadService" that opens an already downloaded local file in an external
 * viewer chosen by the system.
 */
package digit.android.app.react;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.io.File;

public class RNDownloadService extends ReactContextBaseJavaModule {
    public RNDownloadService(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNDownloadService";
    }

    @ReactMethod
    public void openDownloadedFile(ReadableMap file) {
        Context context = getReactApplicationContext();
        // Must match the authority of the FileProvider declared for the app; otherwise
        // getUriForFile throws.
        String authority = "digit.android.app.file_provider";
        // "fileURL" must be a plain filesystem path inside the provider's configured paths; a path
        // outside them makes getUriForFile throw IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(context, authority, new File(file.getString("fileURL")));
        Intent viewFileIntent = new Intent(Intent.ACTION_VIEW);
        viewFileIntent.setDataAndType(fileUri, file.getString("mimeType"));
        // The read grant lets the viewer open the content URI; NEW_TASK is required because the
        // activity is started from an application context.
        viewFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(viewFileIntent);
    }
}
