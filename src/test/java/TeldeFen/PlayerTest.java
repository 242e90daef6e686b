/*
 * Exercises the player screen. Files are written under c/Music, browse highlights one by key
 * presses, and playCommand starts playback. Fields of the PlayerCanvas such as player, files,
 * songNum, shuffle, paused and backgroundImage are then read by reflection, while await polls for
 * states that are reached asynchronously.
 */
package TeldeFen;

import static TeldeFen.Emulator.*;
import static org.junit.Assert.*;

import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.microedition.ImplFactory;

/** The player screen, its keys and commands, through spark as MicroEmulator hosts it. */
public class PlayerTest {

	@Before
	public void cards() throws Exception {
		// Each test starts from empty cards and record stores, so a folder remembered earlier
		// cannot be resumed.
		clear();
	}

	/** Starts spark and highlights c/Music/name. */
	private static Emulator browse(String name) throws Exception {
		Emulator emulator = start();
		String[] path = { "c/", "Music/", name };
		for (int i = 0; i < path.length; i++) {
			Vector entries = (Vector) get(emulator.current(), "entryNames");
			// Presses DOWN as many times as the entry's index, counting from row 0. Only c/ and
			// Music/ are entered, so the last part stays highlighted.
			for (int j = entries.indexOf(path[i]); j > 0; j--) {
				emulator.key(DOWN);
			}
			if (i < 2) {
				emulator.key(FIRE);
			}
		}
		return emulator;
	}

	/** Writes the MP3s into c/Music/Album/, highlights that folder and gives Play. */
	private static Emulator album(int frames, String... names) throws Exception {
		for (int i = 0; i < names.length; i++) {
			// Names may include a subfolder such as "Sub/3.mp3"; file creates the parent folders.
			file("c/Music/Album/" + names[i], mp3(frames));
		}
		Emulator emulator = browse("Album/");
		// Play on a folder still leaves the caller to pick how to play, by key or tap, before a
		// player exists.
		emulator.command("playCommand");
		return emulator;
	}

	private static Player player(Emulator emulator) throws Exception {
		// Gives null while any other screen, such as a menu or alert, is shown.
		return emulator.shows(PlayerCanvas.class) ? (Player) get(emulator.current(), "player") : null;
	}

	private static int songNum(Emulator emulator) throws Exception {
		return ((Integer) get(emulator.current(), "songNum")).intValue();
	}

	/** Gives the Play command and waits for the player to start. */
	private static void play(final Emulator emulator) throws Exception {
		emulator.command("playCommand");
		// The player is created and started asynchronously, so the state is polled.
		assertTrue(await(() -> emulator.shows(PlayerCanvas.class) && player(emulator) != null
				&& player(emulator).getState() == Player.STARTED));
	}

	/** Plays c/Music/song.mp3, an MP3 without tag. */
	private static Emulator playSong() throws Exception {
		// 100 silent frames of 36 ms each make 3.6 s of audio.
		file("c/Music/song.mp3", mp3(100));
		Emulator emulator = browse("song.mp3");
		play(emulator);
		return emulator;
	}

	/** Counts the pixels of the colour in rows y to y + 15 of the player's info screen. */
	private static int pixels(Emulator emulator, int y, int colour) throws Exception {
		Image screen = (Image) get(emulator.current(), "backgroundImage");
		int[] rgb = new int[screen.getWidth() * 15];
		// Reads a strip 15 rows high and the full width, and matches the RGB colour exactly while
		// ignoring alpha.
		screen.getRGB(rgb, 0, screen.getWidth(), 0, y, screen.getWidth(), 15);
		int count = 0;
		for (int i = 0; i < rgb.length; i++) {
			count += (rgb[i] & 0xffffff) == colour ? 1 : 0;
		}
		return count;
	}

	@Test
	public void playsOneFileWithItsTag() throws Exception {
		file("c/Music/01 Song.MP3", join(tag(3, frame(3, "TIT2", 0, "Song".getBytes()),
				frame(3, "TPE1", 0, "Band".getBytes())), mp3(100)));
		file("c/Music/02 Other.mp3", mp3(100));
		Emulator emulator = browse("01 Song.MP3");
		play(emulator);

		// Only the chosen file is queued, although another MP3 sits in the same folder.
		assertEquals(1, ((Vector) get(emulator.current(), "files")).size());
		assertEquals(Player.STARTED, player(emulator).getState());
		// Yellow appears in the strips at y 20 and y 51. Without a tag the next test finds none at
		// 51, so the second line needs tag data.
		assertTrue(pixels(emulator, 20, 0xffff00) > 0);
		assertTrue(pixels(emulator, 51, 0xffff00) > 0);
		// After 1.2 s the media time has advanced but is still below the 3.6 s duration.
		Thread.sleep(1200);
		assertTrue(player(emulator).getMediaTime() > 0);
		assertTrue(player(emulator).getMediaTime() < player(emulator).getDuration());
		assertNotNull(get(emulator.current(), "refreshTask"));
		// Reading the tag and opening the player leave no file connection open in the emulator's
		// file implementation.
		assertEquals(0, ((List) get(ImplFactory.getCGFImplementation("file:///"), "openConnection")).size());
	}

	@Test
	public void titleComesFromTheFileNameWithoutTag() throws Exception {
		Emulator emulator = playSong();

		assertTrue(pixels(emulator, 20, 0xffff00) > 0);
		assertEquals(0, pixels(emulator, 51, 0xffff00));
	}

	@Test
	public void titleComesFromTheFileNameWhenTheTagIsRefused() throws Exception {
		byte[] title = frame(3, "TIT2", 0, "Song".getBytes());
		// A tag with two TIT2 frames is refused by strict reading (see TagReaderTest), yet a title
		// from the file name still gets drawn.
		file("c/Music/twice.mp3", join(tag(3, title, title), mp3(100)));
		Emulator emulator = browse("twice.mp3");
		play(emulator);

		assertTrue(pixels(emulator, 20, 0xffff00) > 0);
	}

	@Test
	public void fileWithoutFramesShowsAnAlert() throws Exception {
		// These bytes hold no MPEG frame, so Play ends in an Alert rather than a player.
		file("c/Music/bad.mp3", "no sound here".getBytes());
		Emulator emulator = browse("bad.mp3");
		emulator.command("playCommand");

		assertTrue(await(() -> emulator.current() instanceof Alert));
	}

	@Test
	public void playsAFolderOneByOne() throws Exception {
		// Files of 10 frames last 360 ms each, so the song number advances within await's five
		// seconds. Sub/3.mp3 shows that subfolders are queued too.
		Emulator emulator = album(10, "1.mp3", "2.mp3", "Sub/3.mp3");
		// DOWN then UP returns to the first menu entry, which plays in order with shuffle false.
		emulator.key(DOWN);
		emulator.key(UP);
		emulator.key(FIRE);
		assertTrue(await(() -> player(emulator) != null));

		Vector files = (Vector) get(emulator.current(), "files");
		assertEquals(3, files.size());
		assertFalse(((Boolean) get(emulator.current(), "shuffle")).booleanValue());
		assertTrue(files.contains("file:///c/Music/Album/Sub/3.mp3"));
		assertTrue(await(() -> songNum(emulator) == 1));
		assertTrue(await(() -> songNum(emulator) == 2));
	}

	@Test
	public void tapInTheMenuPlaysAtRandom() throws Exception {
		Emulator emulator = album(10, "1.mp3", "Sub/2.mp3");
		int width = emulator.current().getWidth(), height = emulator.current().getHeight();
		// A tap at the corner hits no entry and starts nothing.
		emulator.tap(0, 0);
		assertFalse(emulator.shows(PlayerCanvas.class));
		// A tap below the middle picks the entry that queues at random, as the shuffle flag then
		// shows.
		emulator.tap(width / 2, height / 2 + width / 10);
		assertTrue(await(() -> player(emulator) != null));

		assertEquals(2, ((Vector) get(emulator.current(), "files")).size());
		assertTrue(((Boolean) get(emulator.current(), "shuffle")).booleanValue());
	}

	@Test
	public void keysAndTapsSkipAndPause() throws Exception {
		// 100-frame songs of 3.6 s do not end during the test and change songNum on their own.
		Emulator emulator = album(100, "1.mp3", "2.mp3");
		emulator.key(FIRE);
		assertTrue(await(() -> player(emulator) != null));
		Canvas canvas = (Canvas) emulator.current();
		// The button row lies width/10 + 48 above the bottom, with buttons 48 to either side of
		// the centre. A 240×320 canvas, for example, gives y 248.
		int width = canvas.getWidth(), y = canvas.getHeight() - canvas.getWidth() / 10 - 48;

		// Keys and taps change the song synchronously, so no await is needed.
		emulator.key(RIGHT);
		assertEquals(1, songNum(emulator));
		emulator.key(LEFT);
		assertEquals(0, songNum(emulator));
		emulator.tap(width / 2 + 48, y);
		assertEquals(1, songNum(emulator));
		emulator.tap(width / 2 - 48, y);
		assertEquals(0, songNum(emulator));

		// Pausing keeps the player PREFETCHED. After 100 ms to settle, its media time must not
		// move over the next 300 ms.
		emulator.key(FIRE);
		Player player = player(emulator);
		assertEquals(Boolean.TRUE, get(canvas, "paused"));
		assertEquals(Player.PREFETCHED, player.getState());
		Thread.sleep(100);
		long time = player.getMediaTime();
		Thread.sleep(300);
		assertEquals(time, player.getMediaTime());
		// A tap on the centre button resumes.
		emulator.tap(width / 2, y);
		assertEquals(Boolean.FALSE, get(canvas, "paused"));
		assertEquals(Player.STARTED, player.getState());
	}

	@Test
	public void backStopsAndExitEnds() throws Exception {
		Emulator emulator = playSong();
		Player player = player(emulator);

		// Back returns to the browser and closes the player.
		emulator.command("playerBackCommand");
		assertTrue(emulator.shows(FolderBrowser.class));
		assertEquals(Player.CLOSED, player.getState());

		// The song is still highlighted in the browser, so Play can start it again.
		play(emulator);
		player = player(emulator);
		emulator.command("exitCommand");
		// Exit ends the MIDlet, which shows when the bridge's current MIDlet changes.
		assertTrue(await(() -> MIDletBridge.getCurrentMIDlet() != emulator.midlet));
		assertEquals(Player.CLOSED, player.getState());
	}

	@Test
	public void pauseAppStopsPlayback() throws Exception {
		Emulator emulator = playSong();

		// The platform's pauseApp must pause playback the same way the pause key does.
		MIDletBridge.getMIDletAccess(emulator.midlet).pauseApp();
		assertEquals(Boolean.TRUE, get(emulator.current(), "paused"));
		assertEquals(Player.PREFETCHED, player(emulator).getState());
	}
}
