/*
 * Stand-in for the phone's media Manager (see README): MicroEmulator 2.0.4
 * has no MP3 player, so this class, ahead of microemu-midp's on the
 * classpath, hands out Mp3Player for a file locator or a stream.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class Manager {

	public static Player createPlayer(String locator) throws IOException, MediaException {
		FileConnection file = (FileConnection) Connector.open(locator, Connector.READ);
		try {
			return createPlayer(file.openInputStream(), "audio/mpeg");
		} finally {
			file.close();
		}
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		return new Mp3Player(stream);
	}
}
