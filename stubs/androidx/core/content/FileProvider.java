// Stand-in for AndroidX's FileProvider: AndroidX can't be fetched here. For an authority that the
// manifest declares, it reads the folders that it may share from the provider's
// android.support.FILE_PROVIDER_PATHS meta-data (cache-path roots), gives content:// URIs for files
// under them, and opens such a URI's file read-only.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Shares files under the roots of its paths resource through URIs of the form
 * {@code content://<authority>/<root name>/<path>}.
 */
public class FileProvider extends ContentProvider {
    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

    /**
     * The URI for file. Throws IllegalArgumentException when no provider with the authority is
     * declared, when its paths resource is missing, or when the file is under none of its roots.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonicalPath(file);
        String name = null;
        String dir = "";
        for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
            String rootDir = canonicalPath(root.getValue());
            if (path.startsWith(rootDir + File.separator) && rootDir.length() >= dir.length()) {
                name = root.getKey();
                dir = rootDir;
            }
        }
        if (name == null) {
            throw new IllegalArgumentException("Not under a shared folder: " + file);
        }
        return new Uri.Builder().scheme("content").authority(authority).appendPath(name)
                .appendEncodedPath(Uri.encode(path.substring(dir.length() + 1), "/")).build();
    }

    /** Root name to folder, as the provider's paths resource gives them. */
    private static Map<String, File> roots(Context context, String authority) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("No provider declared for authority " + authority);
        }
        XmlResourceParser parser = info.loadXmlMetaData(pm, META_DATA_FILE_PROVIDER_PATHS);
        if (parser == null) {
            throw new IllegalArgumentException("Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data");
        }
        Map<String, File> roots = new HashMap<>();
        try {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Only cache-path entries become roots here; AndroidX also reads files-path,
                // external-path and the other path tags.
                if (type == XmlPullParser.START_TAG && "cache-path".equals(parser.getName())) {
                    roots.put(parser.getAttributeValue(null, "name"),
                            new File(context.getCacheDir(), parser.getAttributeValue(null, "path")));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Cannot read " + META_DATA_FILE_PROVIDER_PATHS, e);
        } finally {
            parser.close();
        }
        return roots;
    }

    private static String canonicalPath(File file) {
        try {
            return file.getCanonicalPath();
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
        String name = uri.getPathSegments().get(0);
        File root = roots(getContext(), uri.getAuthority()).get(name);
        if (root == null) {
            throw new FileNotFoundException("No root " + name + " for " + uri);
        }
        File file = new File(root, uri.getPath().substring(name.length() + 2));
        // The mode argument is ignored and the file always opens read-only, whereas AndroidX opens
        // it in the mode asked for.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports the APK type here; AndroidX derives the type from the file's
        // extension.
        return "application/vnd.android.package-archive";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Null here, whereas AndroidX answers with display name and size columns.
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
        // Deletes nothing here; AndroidX deletes the shared file.
        return 0;
    }
}
