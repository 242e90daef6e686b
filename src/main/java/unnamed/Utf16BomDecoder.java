/*
 * UTF-16 decoder that reads a two-byte byte order mark, sets the inherited byteOrder from it and
 * lets the parent decode the rest.
 */
package unnamed;

import java.io.IOException;

final class Utf16BomDecoder extends Utf16Decoder {

	public Utf16BomDecoder() {
		super(0);
	}
	
	
	
	public final int decodeText(final byte[] data, int pos, final boolean strict) throws IOException {
		final int byte0;
		final int byte1;
		
		// Fewer than two bytes left cannot hold a mark, for example pos 4 in a 5-byte array.
		if(pos >= data.length - 1) {
			throw new IOException("Missing BOM.");
		}

		byte0 = 0xff & data[pos++];
		byte1 = 0xff & data[pos++];
		
		// FF FE sets byteOrder 1 and FE FF sets 0; any other pair throws, and decoding resumes
		// after the mark.
		if(byte0 == 0xff && byte1 == 0xfe) {
			super.byteOrder = 1;
		}
		
		else {
			if(byte0 != 0xfe || byte1 != 0xff) {
				throw new IOException("Invalid byte order mark.");
			}
			
			else {
				super.byteOrder = 0;
			}
		}
		
		return super.decodeText(data, pos, strict);
	}
}
