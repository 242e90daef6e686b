/*
 * Checks how names and tag text are converted and that the bitmap font draws in the set colour.
 * One emulator started for the whole class serves two purposes: its file connection carries the
 * tag reading, and its MIDlet class loader supplies the font class.
 */
package TeldeFen;

import static TeldeFen.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** How names and tag text reach the screen, and the tinted bitmap font. */
public class TextUtilTest {

	private static Emulator emulator;

	@BeforeClass
	public static void emulator() throws Exception {
		clear();
		emulator = start();
	}

	@Test
	public void windows1251TagTextShowsInCyrillic() throws Exception {
		byte[] cp1251 = "Ёлка".getBytes("windows-1251");
		// The Windows-1251 bytes go into a Latin-1 frame, so the reader yields one char per byte,
		// and convertTagText maps them back. For example, 0xa8 becomes Ё.
		String title = unnamed.TagReaderTest.read(tag(3, frame(3, "TIT2", 0, cp1251)), true).getTitle();
		assertEquals("Ёлка", TextUtil.convertTagText(title));
		assertNull(TextUtil.convertTagText(null));
	}

	@Test
	public void utf8IsDecodedFromTheOffset() {
		// Decodes the two bytes from offset 1, skipping the 'x'.
		assertEquals("Я", FontRenderer.decodeUtf8(new byte[] { 'x', (byte) 0xd0, (byte) 0xaf }, 1, 2));
	}

	@Test
	public void locatorEscapesSpacesAndNonAscii() {
		// The colon and slashes stay, Я becomes %D0%AF, and the space becomes %20.
		assertEquals("file:///c/%D0%AF%20a.mp3", TextUtil.toLocator("file:///c/Я a.mp3"));
	}

	@Test
	public void fontDrawsInTheColourSet() throws Exception {
		// BitmapFont lives in the MIDlet's class loader, so it is built and called by reflection.
		Object font = emulator.midlet.getClass().getClassLoader().loadClass("unnamed.BitmapFont")
				.getConstructor(String.class).newInstance("/fixedsys.fnt");
		Image image = Image.createImage(60, 20);
		Graphics g = image.getGraphics();
		g.setColor(0xff0000);
		font.getClass().getMethod("drawString", Graphics.class, String.class, int.class, int.class, int.class,
				int.class, int.class).invoke(font, g, "  Ая", 2, 2, 0, 0, Graphics.TOP | Graphics.LEFT);

		int[] rgb = new int[60 * 20];
		image.getRGB(rgb, 0, 60, 0, 0, 60, 20);
		int red = 0;
		for (int i = 0; i < rgb.length; i++) {
			red += (rgb[i] & 0xffffff) == 0xff0000 ? 1 : 0;
		}
		// More than ten pure red pixels show that the glyphs took the colour set on the Graphics.
		assertTrue(red > 10);
	}
}
