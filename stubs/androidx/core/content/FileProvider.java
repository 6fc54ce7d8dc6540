// Stand-in for AndroidX's FileProvider: AndroidX can't be fetched here. It gives content:// URIs
// for files under the app's cache ("cache") and files ("files") folders, for authorities that the
// manifest declares, and opens such a URI's file read-only.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Shares the app's own files through content:// URIs of the form
 * {@code content://<authority>/<root>/<path under that root>}.
 */
public class FileProvider extends ContentProvider {
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * The URI for file. Throws IllegalArgumentException when no provider with the authority is
     * declared, or when the file is outside the cache and files folders.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        if (context.getPackageManager().resolveContentProvider(authority, 0) == null) {
            throw new IllegalArgumentException("No provider declared for authority " + authority);
        }
        String path = canonical(file);
        String[] roots = {"cache", "files"};
        for (String root : roots) {
            String dir = canonical(rootDir(context, root));
            if (path.startsWith(dir + File.separator)) {
                Uri.Builder builder = new Uri.Builder().scheme("content").authority(authority).appendPath(root);
                for (String segment : path.substring(dir.length() + 1).split(File.separator)) {
                    if (!segment.isEmpty()) {
                        builder.appendPath(segment);
                    }
                }
                return builder.build();
            }
        }
        throw new IllegalArgumentException("Not under the cache or files folder: " + file);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Answers the display name and size of the file, as installers ask for. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileFor(getContext(), uri);
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        if (file != null) {
            cursor.addRow(new Object[] {file.getName(), file.length()});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.endsWith(".apk") ? APK_TYPE : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /** Opens the URI's file read-only; other modes and unknown URIs are refused. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!"r".equals(mode)) {
            throw new FileNotFoundException("Read-only: " + uri);
        }
        File file = fileFor(getContext(), uri);
        if (file == null) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    // The file a URI names, or null when its root is unknown or its path leaves that root.
    private static File fileFor(Context context, Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (context == null || segments.size() < 2) {
            return null;
        }
        File dir = rootDir(context, segments.get(0));
        if (dir == null) {
            return null;
        }
        File file = new File(dir, String.join(File.separator, segments.subList(1, segments.size())));
        return canonical(file).startsWith(canonical(dir) + File.separator) ? file : null;
    }

    private static File rootDir(Context context, String root) {
        switch (root) {
            case "cache":
                return context.getCacheDir();
            case "files":
                return context.getFilesDir();
            default:
                return null;
        }
    }

    private static String canonical(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot resolve " + file, e);
        }
    }
}
