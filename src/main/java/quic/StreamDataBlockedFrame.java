/*
 * Immutable STREAM_DATA_BLOCKED frame value: a stream id and the stream data limit it names,
 * reporting FrameType.StreamDataBlockedFrame. Equality requires the exact class and equal id and
 * limit; the hash combines those with the class's own hash.
 */
package quic;

public final class StreamDataBlockedFrame extends records.RecordBase implements QuicFrame {
  public final int streamId;

  public final long maxStreamData;

  /**
   * maxStreamData is stored as given, with no range check.
   */
  public StreamDataBlockedFrame(int streamId, long maxStreamData) {
    this.streamId = streamId;
    this.maxStreamData = maxStreamData;
  }

  @Override
  public final FrameType frameType() {
    return FrameType.StreamDataBlockedFrame;
  }

  @Override
  public final boolean equals(final Object o) {
    if (o == null || o.getClass() != StreamDataBlockedFrame.class) {
      return false;
    }
    final StreamDataBlockedFrame other = ((StreamDataBlockedFrame) o);
    return java.util.Arrays.equals(fieldValues(), other.fieldValues());
  }

  @Override
  public final int hashCode() {
    return java.util.Arrays.hashCode(fieldValues()) * 31 + StreamDataBlockedFrame.class.hashCode();
  }

  @Override
  public final String toString() {
    Object[] values = fieldValues();
    // Labels match fieldValues by position, so a frame for stream 4 at limit 1000 prints g=4,
    // h=1000 after the class-name prefix.
    String names = "g;h";
    String[] fieldNames = names.length() == 0 ? new String[0] : names.split(";");
    StringBuilder builder = new StringBuilder();
    records.RecordBase.appendClassName(StreamDataBlockedFrame.class, builder, "[");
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
    return new Object[]{ streamId, maxStreamData };
  }

}
