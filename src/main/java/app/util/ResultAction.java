/*
 * A single-method callback whose answer may be any object or null.
 */
package app.util;

/**
 * A check that answers a value when asked.
 */
public interface ResultAction {
    Object isTsStream();
}
