/*
 * Index look-ups that stay quiet when out of range.
 */
package app.util;

import java.util.List;

/**
 * List look-ups that answer null or -1 instead of throwing.
 */
public final class Lists {
    private Lists() {
    }

    public static Object getOrNull(int index, List list) {
        // Index -1 or size gives null rather than an exception.
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public static int lastIndex(List list) {
        // An empty list gives -1.
        return list.size() - 1;
    }
}
