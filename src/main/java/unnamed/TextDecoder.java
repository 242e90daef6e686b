/*
 * Base for text decoders chosen by an encoding code; decodeStrict and decodeLenient both call the
 * subclass's decodeText and return its result, differing only in the strict flag.
 */
package unnamed;

import java.io.IOException;

public abstract class TextDecoder {
	/** The text that the last decode call read.
	 */
	public String text;
	
	
	public final int decodeStrict(final byte[] data, final int pos) throws IOException {
		return this.decodeText(data, pos, true);
	}

	
	
	public final int decodeLenient(final byte[] data, final int pos) throws IOException {
		return decodeText(data, pos, false);
	}
	
	
	
	protected abstract int decodeText(final byte[] data, final int pos, final boolean strict) throws IOException;
	
	
	
	/**
	 * Codes 0 to 3 return Latin1Decoder, Utf16BomDecoder, Utf16BeDecoder and Utf8Decoder in that
	 * order; any other code throws IOException.
	 */
	public static TextDecoder forCode(final int encoding) throws IOException {
		switch(encoding) {
		case 0:
			return new Latin1Decoder();
		case 1:
			return new Utf16BomDecoder();
		case 2:
			return new Utf16BeDecoder();
		case 3:
			return new Utf8Decoder();
		default:
			throw new IOException("Unknown char encoding code: " + encoding);
		
		}
	}
}
