/*
 * Immutable value holding a local and a remote socket endpoint (address and port) plus a local and
 * a remote byte-array id. Equality, hashing and toString all work from one positional array built
 * by fieldValues, so changing a field means changing that array and the label list together.
 */
package quic;

import java.net.InetAddress;

public final class AddressPair extends records.RecordBase {
	public final InetAddress localAddress;

	public final int localPort;

	public final InetAddress remoteAddress;

	public final int remotePort;

	public final byte[] localId;

	public final byte[] remoteId;

	public AddressPair(InetAddress localAddress, int localPort, InetAddress remoteAddress, int remotePort, byte[] localId, byte[] remoteId) {
		this.localAddress = localAddress;
		this.localPort = localPort;
		this.remoteAddress = remoteAddress;
		this.remotePort = remotePort;
		// The id arrays are kept as given; equals and hashCode treat them by array identity,
		// because Arrays.equals on the Object array compares each element with its own equals.
		this.localId = localId;
		this.remoteId = remoteId;
	}

	@Override
	public final boolean equals(final Object o) {
		if (o == null || o.getClass() != AddressPair.class) {
			return false;
		}
		final AddressPair other = ((AddressPair) o);
		return java.util.Arrays.equals(fieldValues(), other.fieldValues());
	}

	@Override
	public final int hashCode() {
		return java.util.Arrays.hashCode(fieldValues()) * 31 + AddressPair.class.hashCode();
	}

	@Override
	public final String toString() {
		Object[] values = fieldValues();
		String names = "g;h;i;j;k;l";
		String[] fieldNames = names.length() == 0 ? new String[0] : names.split(";");
		StringBuilder builder = new StringBuilder();
		records.RecordBase.appendClassName(AddressPair.class, builder, "[");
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
		return new Object[]{localAddress, localPort, remoteAddress, remotePort, localId, remoteId };
	}

}
