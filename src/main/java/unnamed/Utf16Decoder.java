/*
 * Decodes UTF-16 two bytes per char until a zero pair or the end of the data, and returns the
 * position past that pair.
 */
package unnamed;

import java.io.IOException;

class Utf16Decoder extends TextDecoder {

	/** 0: big-endian, 1: little-endian.
	 */
	protected int byteOrder;
	
	
	public Utf16Decoder(final int byteOrder) {
		this.byteOrder = byteOrder;
	}
	
	
	
	protected int decodeText(final byte[] data, int pos, final boolean strict) throws IOException {
		final StringBuffer buffer = new StringBuffer();
		
		while(pos < data.length - 1 && (data[pos] != 0 || data[pos + 1] != 0)) {
			// With byteOrder 1 the high byte comes second, so 0x1f 0x04 gives 0x041f.
			final int high = 0xff & data[pos + this.byteOrder];
			final int low = 0xff & data[pos + 1 - this.byteOrder];
			
			buffer.append((char) (high << 8 | low));
			pos += 2;
		}
		
		// A lone trailing byte throws when strict and otherwise becomes '?'.
		if(pos == data.length - 1) {
			if(strict) {
				throw new IOException("Odd length of UTF-16 text.");
			}
			
			buffer.append('?');
		}
		
		this.text = buffer.toString();
		
		return Math.min(pos + 2, data.length);
	}
}
