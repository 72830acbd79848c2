/*
 * Checks that RNDownloadService.openDownloadedFile turns a path in the public Downloads folder
 * into a content URI from the app's file provider and starts a viewer for it. The test writes an
 * empty statement.pdf under external storage and passes its path and MIME type in a map, the way
 * JavaScript would. It then reads the next started activity from the application's shadow.
 */
package digit.android.app.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class RNDownloadServiceTest {
    @Test
    public void opensADownloadedFileInAViewer() throws IOException {
        MainReactActivity activity = ReactBridge.start();
        File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        // mkdirs makes sure the folder exists before the file is created in it. The viewer only
        // needs the file to exist, so it stays empty.
        downloads.mkdirs();
        File statement = new File(downloads, "statement.pdf");
        new FileOutputStream(statement).close();
        WritableNativeMap file = new WritableNativeMap();
        file.putString("fileURL", statement.getPath());
        file.putString("mimeType", "application/pdf");

        ReactBridge.module(activity, RNDownloadService.class).openDownloadedFile(file);

        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://digit.android.app.file_provider/downloads/statement.pdf", view.getData().toString());
        assertEquals("application/pdf", view.getType());
        // The viewer gets access through this read grant on the content URI, not through file
        // permissions.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
