/*
 * Immutable STREAM frame value: stream id, FIN flag, offset, length, payload bytes and a type
 * number. Frames order by offset and then length, while equality compares id, offset, length, FIN
 * and payload content and ignores type.
 */
package quic;

import java.util.Arrays;

public final class StreamFrame extends records.RecordBase implements QuicFrame, Comparable {
  public final int streamId;

  public final boolean fin;

  public final long offset;

  public final int length;

  public final byte[] data;

  public final int type;

  /**
   * data is stored as given, so later writes to the caller's array change this frame's equality
   * and hash.
   */
  public StreamFrame(int streamId, boolean fin, long offset, int length, byte[] data, int type) {
    this.streamId = streamId;
    this.fin = fin;
    this.offset = offset;
    this.length = length;
    this.data = data;
    this.type = type;
  }

  @Override
  public final FrameType frameType() {
    return FrameType.StreamFrame;
  }

  @Override
  public final int compareTo(final Object frameObject) {
    // Compare according to stream offset, then by length
    StreamFrame that = (StreamFrame) frameObject;
    // Ordering ignores stream id, FIN and data, so two frames at offset 0 with length 10 compare
    // as 0 even when equals says they differ; a non-StreamFrame argument throws
    // ClassCastException.
    if (this.offset == that.offset) {
      return Long.compare(this.length, that.length);
    } else {
      return Long.compare(this.offset, that.offset);
    }
  }

  @Override
  public final boolean equals (Object obj) {
    if (this == obj) return true;
    if (obj instanceof StreamFrame that) {
      return (
              this.streamId == that.streamId
              && this.offset == that.offset
              && this.length == that.length
              && this.fin == that.fin
                  && Arrays.equals(this.data, that.data)
      );
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Hashes what equals compares: the payload by content, and not the type.
    return Arrays.hashCode(new Object[]{ streamId, fin, offset, length, Arrays.hashCode(data) }) * 31
            + StreamFrame.class.hashCode();
  }

  @Override
  public final String toString() {
    Object[] values = fieldValues();
    // data prints through StringBuilder.append(Object), so the payload shows as an array identity
    // string rather than its bytes.
    String names = "g;h;i;j;k;l";
    String[] fieldNames = names.length() == 0 ? new String[0] : names.split(";");
    StringBuilder builder = new StringBuilder();
    records.RecordBase.appendClassName(StreamFrame.class, builder, "[");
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
    // Unlike equals and hashCode, this array includes type.
    return new Object[]{ streamId, fin, offset, length, data, type };
  }

}
