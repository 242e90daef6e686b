/*
 * UTF-16 decoder fixed to big-endian byte order.
 */
package unnamed;

final class Utf16BeDecoder extends Utf16Decoder {

	public Utf16BeDecoder() {
		super(0);
	}
}
