// Stand-in for Flutter's FlutterActivity: the Flutter engine can't be fetched here. It makes an
// engine in onCreate, lets the subclass configure it, and shows only an empty FrameLayout.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * An Activity that hosts a FlutterEngine.
 */
public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        flutterEngine = new FlutterEngine(this);
        // The default configureFlutterEngine is empty here; Flutter's registers the generated
        // plugins.
        configureFlutterEngine(flutterEngine);
    }

    /** Called once from onCreate with the new engine; subclasses register their channels here. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /** The engine made in onCreate, or null before it. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
