package settings;

/**
 * The settings a Resolver is made with, selected by mode (22: the file store's resolver).
 */
public final class Options {
    public final int mode;

    public Options(int mode) {
        this.mode = mode;
    }
}
