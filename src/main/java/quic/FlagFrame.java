/*
 * Immutable wrapper for one boolean flag. Two instances are equal only when both are exactly
 * FlagFrame and hold the same flag; the hash mixes the boxed flag's hash with the class's hash.
 */
package quic;

public final class FlagFrame extends records.RecordBase {
  public final boolean enabled;

  public FlagFrame(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public final boolean equals(final Object o) {
    if (o == null || o.getClass() != FlagFrame.class) {
      return false;
    }
    final FlagFrame other = ((FlagFrame) o);
    return java.util.Arrays.equals(fieldValues(), other.fieldValues());
  }

  @Override
  public final int hashCode() {
    return java.util.Arrays.hashCode(fieldValues()) * 31 + FlagFrame.class.hashCode();
  }

  @Override
  public final String toString() {
    Object[] values = fieldValues();
    // The single label g pairs with enabled, so toString yields the class-name prefix followed by
    // g=true] or g=false].
    String names = "g";
    String[] fieldNames = names.length() == 0 ? new String[0] : names.split(";");
    StringBuilder builder = new StringBuilder();
    records.RecordBase.appendClassName(FlagFrame.class, builder, "[");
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
    return new Object[]{ enabled };
  }

}
