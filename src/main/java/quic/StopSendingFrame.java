/*
 * Immutable STOP_SENDING frame value: a stream id and a long error code, reporting
 * FrameType.StopSendingFrame. equals accepts only an exact StopSendingFrame with equal id and
 * code; hashCode mixes those values with the class hash; toString labels them g and h in
 * fieldValues order.
 */
package quic;

public final class StopSendingFrame extends records.RecordBase implements QuicFrame {
  public final int streamId;

  public final long errorCode;

  public StopSendingFrame(int streamId, long errorCode) {
    this.streamId = streamId;
    this.errorCode = errorCode;
  }

  @Override
  public final FrameType frameType() {
    return FrameType.StopSendingFrame;
  }

  @Override
  public final boolean equals(final Object o) {
    if (o == null || o.getClass() != StopSendingFrame.class) {
      return false;
    }
    final StopSendingFrame other = ((StopSendingFrame) o);
    return java.util.Arrays.equals(fieldValues(), other.fieldValues());
  }

  @Override
  public final int hashCode() {
    return java.util.Arrays.hashCode(fieldValues()) * 31 + StopSendingFrame.class.hashCode();
  }

  @Override
  public final String toString() {
    Object[] values = fieldValues();
    String names = "g;h";
    String[] fieldNames = names.length() == 0 ? new String[0] : names.split(";");
    StringBuilder builder = new StringBuilder();
    records.RecordBase.appendClassName(StopSendingFrame.class, builder, "[");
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
    // Fields are boxed here, so equality compares values; keep this order in step with the g;h
    // labels.
    return new Object[]{ streamId, errorCode };
  }

}
