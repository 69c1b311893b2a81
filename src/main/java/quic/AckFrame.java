package quic;

/**
 * The version information transport parameter: the chosen version and the other versions. Not a
 * QuicFrame, so it has no frameType.
 */
public final class AckFrame extends records.RecordBase {
  public final QuicVersion chosenVersion;

  public final QuicVersion[] otherVersions;

  public AckFrame(QuicVersion chosenVersion, QuicVersion[] otherVersions) {
    this.chosenVersion = chosenVersion;
    // otherVersions is stored as passed, not copied.
    this.otherVersions = otherVersions;
  }

  @Override
  public final boolean equals(final Object o) {
    // Exact class match; other types with equal fields never compare equal.
    if (o == null || o.getClass() != AckFrame.class) {
      return false;
    }
    final AckFrame other = ((AckFrame) o);
    return java.util.Arrays.equals(fieldValues(), other.fieldValues());
  }

  @Override
  public final int hashCode() {
    return java.util.Arrays.hashCode(fieldValues()) * 31 + AckFrame.class.hashCode();
  }

  @Override
  public final String toString() {
    Object[] values = fieldValues();
    // g labels chosenVersion and h labels otherVersions, in fieldValues order.
    String names = "g;h";
    String[] fieldNames = names.length() == 0 ? new String[0] : names.split(";");
    StringBuilder builder = new StringBuilder();
    records.RecordBase.appendClassName(AckFrame.class, builder, "[");
    for (int i = 0; i < fieldNames.length; i++) {
      builder.append(fieldNames[i]);
      builder.append("=");
      builder.append(values[i]);
      if (i != fieldNames.length - 1) {
        builder.append(", ");
      }
    }
    return builder.append("]").toString();
  }

  private Object[] fieldValues() {
    return new Object[]{ chosenVersion, otherVersions };
  }

}
