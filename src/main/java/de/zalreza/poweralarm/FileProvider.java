package de.zalreza.poweralarm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the attachment files that BackendService saves in the app's files folder, read-only, to
 * the app that views them. A file's uri is CONTENT_URI followed by its internal file name.
 */
public class FileProvider extends ContentProvider {

    /**
     * The authority must match this provider's entry in the manifest, or the uris resolve to no
     * provider.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://de.zalreza.poweralarm.fileprovider/");

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Opens the file named by the uri's last segment for reading, whatever mode is asked for.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the last segment is used, so folders in the uri path are dropped.
        File file = new File(getContext().getFilesDir(), uri.getLastPathSegment());
        try {
            // The file's canonical parent must be the files folder itself, so a name such as ".."
            // or a link that leads elsewhere is refused.
            if (!getContext().getFilesDir().getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
                throw new FileNotFoundException(uri.toString());
            }
        } catch (IOException e) {
            // A path that cannot be resolved is reported like a missing file.
            throw new FileNotFoundException(uri.toString());
        }
        if (!file.exists()) {
            throw new FileNotFoundException(uri.toString());
        }
        // Opened read-only whatever the mode, so a viewer cannot change the stored file.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * The MIME type by the file's extension, so that a viewer for it can be chosen.
     */
    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        // No extension gives no type. "Plan.PDF" is looked up as "pdf".
        if (name == null || name.lastIndexOf('.') < 0) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
