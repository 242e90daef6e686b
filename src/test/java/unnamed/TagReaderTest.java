/*
 * Runs TagReader on tags built by the Emulator helpers. Each tag is written ahead of one silent
 * MP3 frame at c/t.mp3 and opened through MicroEmulator's FileConnection, which the emulator
 * started once for the class provides.
 */
package unnamed;

import static TeldeFen.Emulator.*;
import static org.junit.Assert.*;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.junit.BeforeClass;
import org.junit.Test;

import TeldeFen.Emulator;

/** TagReader on files opened through MicroEmulator's FileConnection. */
public class TagReaderTest {

	@BeforeClass
	public static void emulator() throws Exception {
		clear();
		Emulator.start();
	}

	public static TagData read(byte[] tag, boolean strict) throws Exception {
		// Every call rewrites the same file. The connection is closed even when reading throws,
		// and the exception reaches the test.
		file("c/t.mp3", join(tag, mp3(1)));
		FileConnection file = (FileConnection) Connector.open("file:///c/t.mp3", Connector.READ);
		try {
			return new TagReader().read(file, strict).getTagData();
		} finally {
			file.close();
		}
	}

	@Test
	public void readsTitleArtistAndAlbum() throws Exception {
		// The COMM frame between the text frames sets no field. "Album\0" ends at its zero byte.
		TagData data = read(tag(3, frame(3, "TIT2", 0, "Title".getBytes()), frame(3, "COMM", 0, new byte[4]),
				frame(3, "TPE1", 0, "Artist".getBytes()), frame(3, "TALB", 0, "Album\0".getBytes())), true);
		assertEquals("Title", data.getTitle());
		assertEquals("Artist", data.getArtist());
		assertEquals("Album", data.getAlbum());
	}

	@Test
	public void readsEachVersionsFrameIdsAndSizes() throws Exception {
		// Version 2.2 uses three-letter ids, three-byte sizes of eight bits each and six-byte
		// frame headers.
		assertEquals("Two", read(tag(2, frame(2, "TT2", 0, "Two".getBytes()), frame(2, "TP1", 0, "P".getBytes())), true).getTitle());
		// A 300-byte title plus the encoding byte gives 301, which version 4 writes sync-safe as
		// 0x02 0x2d (2·128 + 45). Read with eight bits per byte, that would be 557 and run past
		// the tag.
		String longTitle = new String(new char[300]).replace('\0', 'x');
		TagData four = read(tag(4, frame(4, "TIT2", 0, longTitle.getBytes()), frame(4, "TPE1", 0, "Four".getBytes())), true);
		assertEquals(longTitle, four.getTitle());
		assertEquals("Four", four.getArtist());
	}

	@Test
	public void decodesTheFourTextEncodings() throws Exception {
		String text = "Ёж \u00e9";
		// Encoding 0 is Latin-1, one byte per char.
		assertEquals("Caf\u00e9", read(tag(3, frame(3, "TIT2", 0, "Caf\u00e9".getBytes("ISO-8859-1"))), true).getTitle());
		// Encoding 1 with the FF FE byte-order mark is little-endian.
		assertEquals(text, read(tag(3, frame(3, "TIT2", 1, join(new byte[] { (byte) 0xff, (byte) 0xfe }, text.getBytes("UTF-16LE")))), true).getTitle());
		// Java's "UTF-16" writes the big-endian mark FE FF first.
		assertEquals(text, read(tag(3, frame(3, "TIT2", 1, text.getBytes("UTF-16"))), true).getTitle());
		// Encoding 2 is big-endian UTF-16 without a mark, and encoding 3 is UTF-8.
		assertEquals(text, read(tag(4, frame(4, "TIT2", 2, text.getBytes("UTF-16BE"))), true).getTitle());
		assertEquals(text, read(tag(4, frame(4, "TIT2", 3, text.getBytes("UTF-8"))), true).getTitle());
	}

	@Test
	public void fileWithoutTagGivesEmptyData() throws Exception {
		// With no tag the file starts with an MPEG frame instead of "ID3", so every field stays
		// null.
		TagData data = read(new byte[0], true);
		assertNull(data.getTitle());
		assertNull(data.getArtist());
	}

	@Test
	public void strictReadingRejectsDuplicatesAndMalformedText() throws Exception {
		// Two TIT2 frames: lenient reading keeps the first, "A", while strict reading throws
		// TagException.
		byte[] twice = tag(3, frame(3, "TIT2", 0, "A".getBytes()), frame(3, "TIT2", 0, "B".getBytes()));
		assertEquals("A", read(twice, false).getTitle());
		try {
			read(twice, true);
			fail();
		} catch (TagException e) {
		}

		// A lone UTF-8 lead byte 0xd0 with no continuation becomes '?' when lenient. Strict
		// reading throws IOException from the decoder, not TagException.
		byte[] malformed = tag(3, frame(3, "TIT2", 3, new byte[] { 'a', (byte) 0xd0 }));
		assertEquals("a?", read(malformed, false).getTitle());
		try {
			read(malformed, true);
			fail();
		} catch (IOException e) {
		}
	}
}
