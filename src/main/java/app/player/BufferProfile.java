/*
 * Names three buffering profiles; the enum declares no fields or behaviour of its own.
 */
package app.player;

public enum BufferProfile {
    BALANCED,
    STABLE,
    LOW_LATENCY;

    BufferProfile() {
    }
}
