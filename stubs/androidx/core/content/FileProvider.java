// Stand-in for AndroidX's FileProvider: AndroidX can't be fetched here. It gives content:// URIs
// for files under the app's cache folder, for authorities that the manifest declares, and opens
// such a URI's file read-only.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Shares the app's cached files through URIs of the form {@code content://<authority>/cache/<path>}.
 */
public class FileProvider extends ContentProvider {
    /**
     * The URI for file. Throws IllegalArgumentException when no provider with the authority is
     * declared, or when the file is outside the cache folder.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        if (context.getPackageManager().resolveContentProvider(authority, 0) == null) {
            throw new IllegalArgumentException("No provider declared for authority " + authority);
        }
        try {
            String path = file.getCanonicalPath();
            String dir = context.getCacheDir().getCanonicalPath() + File.separator;
            if (!path.startsWith(dir)) {
                throw new IllegalArgumentException("Not under the cache folder: " + file);
            }
            return new Uri.Builder().scheme("content").authority(authority).appendPath("cache")
                    .appendEncodedPath(Uri.encode(path.substring(dir.length()), "/")).build();
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot resolve " + file, e);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String relative = uri.getPath().substring("/cache/".length());
        return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), relative), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "application/vnd.android.package-archive";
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
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
