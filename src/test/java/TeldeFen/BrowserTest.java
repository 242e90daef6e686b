/*
 * Drives spark's folder browser through the Emulator harness. Each test starts from fresh cards:
 * c/ holds Music with a subfolder, two MP3s and a text file, and e/ is empty. The tests then send
 * keys, taps and commands and read the browser's fields, such as entryNames and selectedIndex, by
 * reflection. Several tests step DOWN until c/ or e/ is highlighted, because the order of the
 * roots is not fixed.
 */
package TeldeFen;

import static TeldeFen.Emulator.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Alert;

import org.junit.Before;
import org.junit.Test;

/** Start and browse, through spark as MicroEmulator hosts it. */
public class BrowserTest {

	@Before
	public void cards() throws Exception {
		// Clearing also removes the record stores, so a folder remembered by an earlier test
		// cannot be resumed here.
		clear();
		file("c/Music/Sub/", null);
		file("c/Music/b.mp3", mp3(1));
		file("c/Music/A.MP3", mp3(1));
		// The text file must stay out of the listing, which shows exactly three entries in Music.
		file("c/Music/notes.txt", new byte[1]);
		file("e/", null);
	}

	private static Vector entries(Emulator emulator) throws Exception {
		return (Vector) get(emulator.current(), "entryNames");
	}

	private static int selected(Emulator emulator) throws Exception {
		return ((Integer) get(emulator.current(), "selectedIndex")).intValue();
	}

	@Test
	public void listsRootsBrowsesAndResumes() throws Exception {
		Emulator emulator = start();
		Vector roots = entries(emulator);
		assertTrue(roots.contains("c/") && roots.contains("e/") && roots.size() == 2);

		while (!"c/".equals(entries(emulator).elementAt(selected(emulator)))) {
			emulator.key(DOWN);
		}
		emulator.key(FIRE);
		assertEquals(Arrays.asList("Music/"), entries(emulator));
		emulator.key(FIRE);
		Vector music = entries(emulator);
		// Folders are listed first. A.MP3 is listed despite the upper-case extension, and
		// notes.txt is not.
		assertEquals("Sub/", music.elementAt(0));
		assertEquals(3, music.size());
		assertTrue(music.contains("b.mp3") && music.contains("A.MP3"));

		// UP on the first row wraps to the last (index 2), and DOWN wraps back to 0.
		emulator.key(UP);
		assertEquals(2, selected(emulator));
		emulator.key(DOWN);
		assertEquals(0, selected(emulator));

		// Row 0 is the empty Sub/ folder.
		emulator.key(FIRE);
		assertEquals(0, entries(emulator).size());
		// LEFT returns to the parent with the same list, and backCommand goes up one more level.
		emulator.key(LEFT);
		assertEquals(music, entries(emulator));
		emulator.command("backCommand");
		assertEquals(Arrays.asList("Music/"), entries(emulator));
		// Music/ is entered again so that a restart resumes inside it, with pathParts ["c/",
		// "Music/"].
		emulator.key(FIRE);

		emulator = start();
		assertEquals(music, entries(emulator));
		assertEquals(Arrays.asList("c/", "Music/"), get(emulator.current(), "pathParts"));
	}

	@Test
	public void leftIntoAShorterListHighlightsOneOfItsRows() throws Exception {
		// Nine extra folders give c/ ten rows, so UP wraps to a row far down the list.
		for (int i = 0; i < 9; i++) {
			file("c/F" + i + "/", null);
		}
		Emulator emulator = start();
		while (!"c/".equals(entries(emulator).elementAt(selected(emulator)))) {
			emulator.key(DOWN);
		}
		emulator.key(FIRE);
		emulator.key(UP);
		emulator.key(LEFT);
		// Going back to the two roots must scroll to the top and highlight c/, the folder just
		// left.
		assertEquals(0, get(emulator.current(), "topIndex"));
		assertEquals("c/", entries(emulator).elementAt(selected(emulator)));

		// UP enters the last folder of c/, and two LEFTs return to the roots, whose highlight must
		// stay within their two rows without raising an Alert.
		emulator.key(FIRE);
		emulator.key(UP);
		emulator.key(FIRE);
		emulator.key(LEFT);
		emulator.key(LEFT);
		assertEquals(2, entries(emulator).size());
		assertTrue(selected(emulator) < 2);
		assertFalse(emulator.current() instanceof Alert);
	}

	@Test
	public void tapEntersOnlyTheHighlightedFolder() throws Exception {
		Emulator emulator = start();
		int rowHeight = ((Integer) get(emulator.current(), "rowHeight")).intValue();
		Vector roots = entries(emulator);

		// A tap in the middle of the second row leaves the roots listed, while a tap in the first
		// row opens a folder.
		emulator.tap(10, rowHeight * 3 / 2);
		assertEquals(roots, entries(emulator));
		emulator.tap(10, rowHeight / 2);
		assertFalse(entries(emulator).equals(roots));
	}

	@Test
	public void utf8BytesInNamesAreDecoded() throws Exception {
		// The name is stored with one char per UTF-8 byte, the form that convertFileName decodes.
		file("e/" + new String("Музыка".getBytes("UTF-8"), "ISO-8859-1") + "/", null);
		// A real é stays as it is: 0xe9 would need two continuation bytes, but the name ends
		// there.
		file("e/Caf\u00e9/", null);
		Emulator emulator = start();
		while (!"e/".equals(entries(emulator).elementAt(selected(emulator)))) {
			emulator.key(DOWN);
		}
		emulator.key(FIRE);
		assertTrue(entries(emulator).contains("Музыка/"));
		assertTrue(entries(emulator).contains("Caf\u00e9/"));
	}

	@Test
	public void vanishedFolderShowsAnAlert() throws Exception {
		Emulator emulator = start();
		while (!"c/".equals(entries(emulator).elementAt(selected(emulator)))) {
			emulator.key(DOWN);
		}
		emulator.key(FIRE);
		// The folder vanishes after it was listed, so entering it must show an Alert.
		delete(file("c/Music/", null));
		emulator.key(FIRE);
		assertTrue(emulator.current() instanceof Alert);
	}
}
