/*
 * Holds a byte array as a CardResponse and hands back the same array reference.
 */
package app.keystore;

public class ByteArrayResponse implements CardResponse {
	private byte[] bytes;

	public ByteArrayResponse(byte[] bytes) {
		this.bytes = bytes;
	}

	@Override
	public byte[] getBytes() {
		return this.bytes;
	}
}
