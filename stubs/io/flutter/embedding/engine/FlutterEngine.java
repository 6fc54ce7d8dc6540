// Stand-in for Flutter's FlutterEngine: the Flutter engine can't be fetched here. It runs no Dart
// code and only holds the messenger that channels register with.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * An engine reduced to its DartExecutor.
 */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    /**
     * Ignores the context, which Flutter's engine uses to load its native code.
     */
    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
