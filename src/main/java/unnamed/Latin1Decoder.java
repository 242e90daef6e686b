/*
 * Reads ISO-8859-1 text one byte per char up to a zero byte or the end, and returns the position
 * just past the terminator.
 */
package unnamed;

final class Latin1Decoder extends TextDecoder {

	protected final int decodeText(final byte[] data, int pos, final boolean strict) {
		final StringBuffer buffer = new StringBuffer();
		
		while(pos < data.length && data[pos] != 0) {
			buffer.append((char) (0xff & data[pos++]));
		}
		
		this.text = buffer.toString();
		
		return pos < data.length ? pos + 1 : pos;
	}
}
