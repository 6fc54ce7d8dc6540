// Stand-in for Media3's SubtitleView: Media3 can't be fetched here.
package androidx.media3.ui;

import android.content.Context;
import android.widget.TextView;
import java.util.List;

/**
 * A text view that shows the current subtitle cues, one per line.
 */
public class SubtitleView extends TextView {
    public SubtitleView(Context context) {
        super(context);
    }

    /**
     * Shows each cue's text, one per line; Media3 paints Cue objects.
     */
    public void setCues(List cues) {
        StringBuilder text = new StringBuilder();
        if (cues != null) {
            for (Object cue : cues) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(cue);
            }
        }
        setText(text.toString());
    }
}
