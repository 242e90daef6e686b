package TeldeFen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test harness: the MIDlet spark as MicroEmulator's Headless runner hosts it,
 * in its own MIDlet class loader (so its objects are reached by reflection),
 * over the memory cards under ${user.home}/.microemulator/filesystem.
 */
public final class Emulator {

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	public static final File HOME = new File(System.getProperty("user.home"), ".microemulator");

	public final MIDlet midlet;

	private Emulator(MIDlet midlet) {
		this.midlet = midlet;
	}

	/** Forgets the memory cards and the record stores of the tests before. */
	public static void clear() {
		delete(HOME);
	}

	static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/** Writes a file on a memory card ("c/Music/a.mp3"); a path ending in '/' is a folder. */
	public static File file(String path, byte[] data) throws IOException {
		File file = new File(HOME, "filesystem/" + path);
		if (data == null) {
			file.mkdirs();
		} else {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		}
		return file;
	}

	/** An MP3 of silent MPEG-1 Layer III frames, 32 kbit/s, 32 kHz, mono: 36 ms each. */
	public static byte[] mp3(int frames) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < frames; i++) {
			out.write(new byte[] { (byte) 0xff, (byte) 0xfb, 0x18, (byte) 0xc0 }, 0, 4);
			out.write(new byte[140], 0, 140);
		}
		return out.toByteArray();
	}

	/** An ID3v2 tag of the major version (2, 3 or 4) holding the frames. */
	public static byte[] tag(int version, byte[]... frames) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < frames.length; i++) {
			body.write(frames[i], 0, frames[i].length);
		}
		body.write(new byte[8], 0, 8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 'I', 'D', '3', (byte) version, 0, 0 }, 0, 6);
		size(out, body.size(), 4, 7);
		out.write(body.toByteArray(), 0, body.size());
		return out.toByteArray();
	}

	/** A text frame of the tag version: the encoding byte, then the text's bytes. */
	public static byte[] frame(int version, String id, int encoding, byte[] text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(id.getBytes(), 0, id.length());
		size(out, text.length + 1, version == 2 ? 3 : 4, version == 4 ? 7 : 8);
		if (version > 2) {
			out.write(new byte[2], 0, 2);
		}
		out.write(encoding);
		out.write(text, 0, text.length);
		return out.toByteArray();
	}

	private static void size(ByteArrayOutputStream out, int size, int length, int bits) {
		for (int i = length - 1; i >= 0; i--) {
			out.write((size >> (i * bits)) & ((1 << bits) - 1));
		}
	}

	public static byte[] join(byte[] a, byte[] b) {
		byte[] both = new byte[a.length + b.length];
		System.arraycopy(a, 0, both, 0, a.length);
		System.arraycopy(b, 0, both, a.length, b.length);
		return both;
	}

	/** Starts spark as a new MIDlet and waits for its first screen. */
	public static Emulator start() throws Exception {
		MIDlet old = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] { "--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem", "TeldeFen.spark" });
		for (int i = 0; i < 200 && (MIDletBridge.getCurrentMIDlet() == old
				|| MIDletBridge.getMIDletAccess().getDisplayAccess() == null
				|| MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == null); i++) {
			Thread.sleep(50);
		}
		Emulator emulator = new Emulator(MIDletBridge.getCurrentMIDlet());
		emulator.sync();
		return emulator;
	}

	public DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	public Displayable current() {
		return display().getCurrent();
	}

	/** Waits until the events sent so far are handled. */
	public void sync() throws InterruptedException {
		final Object done = new Object();
		if (MIDletBridge.getMIDletContext(midlet) == null) {
			return;
		}
		synchronized (done) {
			display().getDisplay().callSerially(new Runnable() {
				public void run() {
					synchronized (done) {
						done.notify();
					}
				}
			});
			done.wait(5000);
		}
	}

	public void key(int code) throws InterruptedException {
		display().keyPressed(code);
		display().keyReleased(code);
		sync();
	}

	public void tap(int x, int y) throws InterruptedException {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		sync();
	}

	/** Gives spark one of its commands, by the name of its field. */
	public void command(String name) throws Exception {
		display().commandAction((Command) get(midlet, name), current());
		sync();
	}

	/** Waits up to five seconds for the condition. */
	public static boolean await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call().booleanValue(); i++) {
			Thread.sleep(50);
		}
		return condition.call().booleanValue();
	}

	/** The displayable shown now is the class of spark's (in the MIDlet's class loader). */
	public boolean shows(Class type) {
		return current().getClass().getName().equals(type.getName());
	}

	public static Object get(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
