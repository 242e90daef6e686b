package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;

/**
 * Reads the ID3v2 tag (versions 2.2, 2.3 and 2.4) at the start of a file.
 */
public final class TagReader {

	private static final FrameHandlerBase[] HANDLERS = { new TitleFrame(), new ArtistFrame(), new AlbumFrame() };
	
	
	
	/** Reads the tag of the file; a file with no ID3v2 tag gives an empty TagData.
	 * @param strict reject duplicate frames and malformed text.
	 */
	public final TagHolder read(final FileConnection file, final boolean strict) throws TagException, IOException {
		final TagData tagData = new TagData(file.getName());
		final InputStream stream = file.openInputStream();
		
		try {
			final byte[] header = StreamUtils.readFully(stream, 10);
			
			if(header[0] == 'I' && header[1] == 'D' && header[2] == '3') {
				final byte[] body = StreamUtils.readFully(stream, getSize(header, 6, 4, 7));
				final Vector frames = this.readFrames(body, header[3], strict);
				
				for(int i = 0; i < HANDLERS.length; i++) {
					HANDLERS[i].applyFrames(strict, tagData, frames);
				}
			}
		}
		
		finally {
			stream.close();
		}
		
		return new TagHolder(tagData);
	}
	
	
	
	private Vector readFrames(final byte[] body, final int version, final boolean strict) throws TagException, IOException {
		final Vector frames = new Vector();
		final int idLength = version == 2 ? 3 : 4;
		final int headerLength = version == 2 ? 6 : 10;
		int pos = 0;
		
		while(pos + headerLength <= body.length && body[pos] != 0) {
			final String id = new String(body, pos, idLength);
			final int size = getSize(body, pos + idLength, idLength, version == 4 ? 7 : 8);
			
			pos += headerLength;
			
			if(size < 0 || pos + size > body.length) {
				throw new TagException("Frame runs past the tag: " + id);
			}
			
			final byte[] data = new byte[size];
			System.arraycopy(body, pos, data, 0, size);
			pos += size;
			
			if(id.charAt(0) == 'T') {
				final TextDecoder decoder = TextDecoder.forCode(size > 0 ? data[0] : 0);
				
				if(strict) {
					decoder.decodeStrict(data, 1);
				}
				
				else {
					decoder.decodeLenient(data, 1);
				}
				
				frames.addElement(new TextFrame(id, data, decoder.text));
			}
			
			else {
				frames.addElement(new Frame(id, data));
			}
		}
		
		return frames;
	}
	
	
	
	/** A big-endian number of {@code length} bytes with {@code bits} bits each (7: sync-safe).
	 */
	private static int getSize(final byte[] data, final int pos, final int length, final int bits) {
		int size = 0;
		
		for(int i = 0; i < length; i++) {
			size = (size << bits) | (0xff & data[pos + i]);
		}
		
		return size;
	}
}
