package app.events;

/**
 * Receives a string paired with a long value.
 */
public interface StringLongCallback {
    void onValue(String s, long i);
}
