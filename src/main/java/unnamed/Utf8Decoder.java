/*
 * Decodes UTF-8 up to a zero byte. Each malformed sequence throws in strict mode or becomes '?',
 * and code points above 0xFFFF become surrogate pairs.
 */
package unnamed;

import java.io.IOException;

final class Utf8Decoder extends TextDecoder {

	protected final int decodeText(final byte[] data, int pos, final boolean strict) throws IOException {
		final StringBuffer buffer = new StringBuffer();
		
		while(pos < data.length && data[pos] != 0) {
			final int byte0 = 0xff & data[pos++];
			final int more = byte0 < 0x80 ? 0 : byte0 < 0xc2 ? -1 : byte0 < 0xe0 ? 1 : byte0 < 0xf0 ? 2 : byte0 < 0xf5 ? 3 : -1;
			// 0x7f >> more keeps only the lead byte's payload bits. For a refused lead (more -1)
			// the mask is 0.
			int c = byte0 & (0x7f >> more);
			
			for(int i = 0; i < more && c >= 0; i++) {
				if(pos < data.length && (data[pos] & 0xc0) == 0x80) {
					c = (c << 6) | (data[pos++] & 0x3f);
				}
				
				else {
					// A missing continuation byte is not consumed, so it is read again as the next
					// lead byte.
					c = -1;
				}
			}
			
			if(more < 0 || c < 0) {
				if(strict) {
					throw new IOException("Malformed UTF-8 text.");
				}
				
				buffer.append('?');
			}
			
			else if(c >= 0x10000) {
				// 0xd7c0 + (c >> 10) equals 0xd800 + ((c - 0x10000) >> 10). For example, U+1F600
				// gives 0xD83D 0xDE00.
				buffer.append((char) (0xd7c0 + (c >> 10)));
				buffer.append((char) (0xdc00 | (c & 0x3ff)));
			}
			
			else {
				buffer.append((char) c);
			}
		}
		
		this.text = buffer.toString();
		
		return pos < data.length ? pos + 1 : pos;
	}
}
