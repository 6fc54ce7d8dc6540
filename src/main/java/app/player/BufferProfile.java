package app.player;

/**
 * Declaration order fixes ordinal() and the order of values().
 */
public enum BufferProfile {
    BALANCED,
    STABLE,
    LOW_LATENCY;

    public static final E0.j_2 factory = new E0.j_2(17);

    BufferProfile() {
    }
}
