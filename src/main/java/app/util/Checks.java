/*
 * Static checks that fail fast: an uninitialised read or a null parameter ends in an exception,
 * and equality goes through Objects.equals.
 */
package app.util;

import java.util.Objects;

/**
 * Null and initialisation checks used across the player code.
 */
public final class Checks {
    private Checks() {
    }

    /** Fails for a field read before it was set. */
    public static void throwUninitialized(String name) {
        throw new IllegalStateException("property " + name + " has not been initialized");
    }

    public static void checkParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static boolean areEqual(Object first, Object second) {
        // Null-safe: two nulls are equal, and one null against a value is not.
        return Objects.equals(first, second);
    }
}
