package stubs;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Host part for the stubs, not a stand-in: the device's media scanner. For an app that targets below SDK 30, the
 * framework scans a file:// EXTRA_OUTPUT given to the camera (MediaStore.scanFile) and hands the camera the content
 * uri the scan answers. Robolectric has no media provider, so the call had no answer. This gives the file a content
 * uri in the external files table that opens that file for writing, as the media provider does.
 * Registered in robolectric.properties (shadows=), beside NumericAddressShadow.
 */
@Implements(MediaStore.class)
public class MediaScannerShadow extends ShadowMediaStore {
    private static final AtomicLong lastId = new AtomicLong();

    @Implementation(minSdk = 29)
    protected static Uri scanFile(ContentResolver resolver, final File file) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), lastId.incrementAndGet());
        ShadowContentResolver media = Shadow.extract(resolver);
        media.registerOutputStreamSupplier(uri, () -> {
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }
}
