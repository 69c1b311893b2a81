package quic;

/**
 * Hears what happens on a stream as a whole.
 */
public interface ConnectionCallbacks {
    void onStreamReset(Stream stream);

    void onError(Throwable throwable);

    void onStreamFinished(Stream stream);
}
