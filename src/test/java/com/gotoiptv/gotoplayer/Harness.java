/*
 * Test-side host for MainActivity: builds it from the launcher intent, sends method-channel calls
 * through its Flutter engine's Dart executor, and catches the answers in Reply. Because
 * Robolectric runs the main looper on a paused clock, every helper drains the looper explicitly.
 * idleUntil adds short real sleeps so worker-thread I/O can finish between drains.
 */
package com.gotoiptv.gotoplayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Plays the host's part: starts MainActivity as Android would and calls it as the Flutter side. */
public final class Harness {
    /** What the native side answered on the channel. */
    public static final class Reply implements MethodChannel.Result {
        /**
         * Every outcome lands in values in arrival order, errors as their code and notImplemented
         * as that word, so one list check covers all three kinds of answer.
         */
        public final List<Object> values = new ArrayList<>();
        public String errorCode;
        public String errorMessage;

        @Override
        public void success(Object value) {
            values.add(value);
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            errorMessage = message;
            values.add(code);
        }

        @Override
        public void notImplemented() {
            values.add("notImplemented");
        }
    }

    public static MainActivity launchMain() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    public static Reply call(MainActivity main, String method, Object arguments) {
        Reply reply = new Reply();
        main.getFlutterEngine().getDartExecutor().invokeMethod(MainActivity.CHANNEL, new MethodCall(method, arguments), reply);
        // Replies posted to the main looper would otherwise not have run when the caller reads
        // values.
        idle();
        return reply;
    }

    public static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key, value; an odd count throws on the missing value, and a repeated
        // key keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** openPlayer through the channel; the started player is created from MainActivity's intent. */
    public static Media3PlayerActivity openPlayer(MainActivity main, Reply reply, List<String> urls, int index, boolean live, String... ids) {
        List<String> names = new ArrayList<>();
        List<Boolean> favorites = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            // Names run Channel A, Channel B and so on by position; ids come from the varargs and
            // may be shorter than urls or hold nulls.
            names.add("Channel " + (char) ('A' + i));
            favorites.add(false);
        }
        Map<String, Object> arguments = args("names", names, "urls", urls, "ids", Arrays.asList(ids), "favorites", favorites, "index", index, "live", live);
        main.getFlutterEngine().getDartExecutor().invokeMethod(MainActivity.CHANNEL, new MethodCall("openPlayer", arguments), reply);
        // The intent is read right after invokeMethod with no idling, and the reply is left open;
        // ControlsTest shows it being completed later with the player's result code.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        Media3PlayerActivity player = Robolectric.buildActivity(Media3PlayerActivity.class, started).setup().get();
        idle();
        return player;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the Robolectric clock, running what falls due on the main looper. */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds; worker threads (I/O) get a moment between runs. */
    public static void idleUntil(BooleanSupplier condition) {
        // At most 1000 rounds with a 5 ms sleep each, so a condition gets at least about five real
        // seconds before the test fails.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }
}
