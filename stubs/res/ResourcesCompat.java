// Stand-in for ResourcesCompat's static lock, which the dialog builder reads and does not use.
package res;

public final class ResourcesCompat {
    public static final Object lock = new Object();
}
