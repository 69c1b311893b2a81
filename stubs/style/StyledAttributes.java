// Holds the flags value the file store reads (its copy of Material's
// ThemeEnforcement.obtainStyledAttributes went: internal/ThemeEnforcement is the one in use).
package style;

public final class StyledAttributes {
    public static int flags;
}
