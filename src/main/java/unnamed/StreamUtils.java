/*
 * Helper that reads an exact number of bytes from a stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

public abstract class StreamUtils {
	
	/**
	 * Loops because read may return fewer bytes than asked. End of stream before length bytes
	 * throws IOException, passed on undeclared by SneakyThrows, and a length of 0 returns an empty
	 * array without reading.
	 */
	@SneakyThrows
	public static final byte[] readFully(final InputStream stream, final int length) {
		final byte[] buffer = new byte[length];
		int numBytesRead = 0;
		
		while(numBytesRead < length) {
			final int result = stream.read(buffer, numBytesRead, length - numBytesRead);
		
			if(result < 0) {
				throw new IOException("");
			}
		
			else {
				numBytesRead += result;
			}
		}
		
		return buffer;
	}
}
