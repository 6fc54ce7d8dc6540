/*
 * Callback that answers whether a stream URL's path ends in .ts. Kind 0 checks the activity's
 * streamUrl and also requires a live stream. Any other kind checks the source at secondaryIndex
 * and requires an active secondary stream. The answer is returned as a boxed Boolean, as the
 * ResultAction interface expects.
 */
package app.player;

import android.net.Uri;

import com.gotoiptv.gotoplayer.Media3PlayerActivity;

import app.util.BoundReference;
import app.util.ResultAction;
import app.util.Strings;
import app.util.Lists;

import java.util.List;

public final class StreamCheck extends BoundReference implements ResultAction {
    /**
     * 0 selects the primary-stream check; every other value selects the secondary one.
     */
    public final int kind;

    public StreamCheck(
            int arity,
            Object owner,
            Class ownerClass,
            String name,
            String descriptor,
            int flags,
            int notImplementedValue,
            int kind) {
        super(arity, owner, ownerClass, name, descriptor, flags, notImplementedValue);
        this.kind = kind;
    }

    @Override
    public final Object isTsStream() {
        switch (this.kind) {
            case 0: {
                Media3PlayerActivity a = (Media3PlayerActivity) this.receiver;
                // Uri.getPath excludes the query and fragment, so a path of /live/1.ts followed by
                // a query string still matches; a null path is replaced and fails the check.
                String rawPath = Uri.parse(a.streamUrl).getPath();
                if (rawPath == null) {
                    rawPath = "";
                }
                return Boolean.valueOf(a.isLive && Strings.endsWith(rawPath, ".ts"));
            }
            default: {
                Media3PlayerActivity a = (Media3PlayerActivity) this.receiver;
                List list = a.sourceUrls;
                // An entry missing at secondaryIndex is replaced with an empty string instead of
                // null before parsing.
                String dataSource = (String) Lists.getOrNull(a.secondaryIndex, list);
                if (dataSource == null) {
                    dataSource = "";
                }
                boolean z = false;
                // Without an active secondary stream the answer is false, whatever the URL.
                if (a.hasSecondary()) {
                    String rawPath = Uri.parse(dataSource).getPath();
                    if (Strings.endsWith(rawPath == null ? "" : rawPath, ".ts")) {
                        z = true;
                    }
                }
                return Boolean.valueOf(z);
            }
        }
    }
}
