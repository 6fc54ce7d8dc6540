/*
 * Thin string tests; contains can ignore case by lower-casing both sides.
 */
package app.util;

/**
 * String tests used by the player code.
 */
public final class Strings {
    private Strings() {
    }

    public static boolean endsWith(String text, String suffix) {
        // A null text throws NullPointerException.
        return text.endsWith(suffix);
    }

    public static boolean contains(CharSequence text, CharSequence part, boolean ignoreCase) {
        String whole = text.toString();
        String piece = part.toString();
        // With ignoreCase set, "Live.TS" contains "ts".
        return ignoreCase ? whole.toLowerCase().contains(piece.toLowerCase()) : whole.contains(piece);
    }
}
