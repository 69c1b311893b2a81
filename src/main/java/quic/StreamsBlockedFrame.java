/*
 * Immutable STREAMS_BLOCKED frame value: whether the limit is for bidirectional streams, and the
 * stream count. Equality needs the exact class and equal flag and count; the hash mixes these with
 * the class hash, and toString labels them g and h.
 */
package quic;

public final class StreamsBlockedFrame extends records.RecordBase implements QuicFrame {
  public final boolean bidirectional;

  public final int maxStreams;

  public StreamsBlockedFrame(boolean bidirectional, int maxStreams) {
    this.bidirectional = bidirectional;
    this.maxStreams = maxStreams;
  }

  @Override
  public final FrameType frameType() {
    return FrameType.StreamsBlockedFrame;
  }

  @Override
  public final boolean equals(final Object o) {
    if (o == null || o.getClass() != StreamsBlockedFrame.class) {
      return false;
    }
    final StreamsBlockedFrame other = ((StreamsBlockedFrame) o);
    return java.util.Arrays.equals(fieldValues(), other.fieldValues());
  }

  @Override
  public final int hashCode() {
    return java.util.Arrays.hashCode(fieldValues()) * 31 + StreamsBlockedFrame.class.hashCode();
  }

  @Override
  public final String toString() {
    Object[] values = fieldValues();
    String names = "g;h";
    String[] fieldNames = names.length() == 0 ? new String[0] : names.split(";");
    StringBuilder builder = new StringBuilder();
    records.RecordBase.appendClassName(StreamsBlockedFrame.class, builder, "[");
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
    // This order fixes the toString pairing: g is bidirectional and h is maxStreams, giving for
    // example g=true, h=100.
    return new Object[]{ bidirectional, maxStreams };
  }

}
