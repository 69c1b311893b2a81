package records;

/**
 * The shared base of the value classes that were records: their toString begins with the class name.
 */
public abstract class RecordBase {

    public static void appendClassName(Class<?> type, StringBuilder builder, String open) {
        builder.append(type.getSimpleName()).append(open);
    }

    public static void appendTypeName(Class<?> type, StringBuilder builder, String open) {
        appendClassName(type, builder, open);
    }
}
