/*
 * A full-screen MIDP music player that finds MP3 files from a start path, optionally shuffles
 * them, and plays them one after another through MMAPI. Every display change goes through paint,
 * driven by the playerState field: 1 scans the folder and starts the first track, 0 shows the
 * scanning overlay, 2 draws the progress bar, 3 and 4 draw the play or pause icon once, and 5
 * redraws the info screen after a width change. playTrack, playerUpdate and keyPressed share
 * files, songNum, player and refreshTask. A STARTED event schedules a RepaintTask that repaints
 * once per second and keeps the progress bar moving.
 */
package TeldeFen;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import unnamed.TagData;
import unnamed.TagException;
import unnamed.TagHolder;
import unnamed.TagReader;

public final class PlayerCanvas extends Canvas implements
		PlayerListener {
	private int width = 0, height = 0;
	private String path = "";
	private Vector files;
	/**
	 * The shown code also uses states 3 and 4 to draw one icon and 5 to redraw after a change of
	 * width.
	 */
	public int playerState = 0; // 0 - skanirujem` 1 - skanirovali, zagruzhaem`
								// tekushuju komp 2 - duem`
	public boolean paused = true;
	private Image backgroundImage;
	/**
	 * One tenth of the canvas width, recomputed on each paint and used as the margin for the
	 * buttons and the progress bar.
	 */
	private int border;
	/**
	 * Index into files of the track now playing.
	 */
	private int songNum = 0;
	private Image progressThumb, progressBackground;
	public Player player;
	private Graphics g;
	public RepaintTask refreshTask;
	public Timer timer = new Timer();

	private FontRenderer fontRenderer;

	public Display display;

	public boolean shuffle = false;

	public PlayerCanvas(String currentPath) {

		path = currentPath;

		// Starting in state 1 makes the first paint scan the path and start playback.
		playerState = 1;

		files = new Vector();

		fontRenderer = new FontRenderer("fixedsys");

	}

	protected final void paint(Graphics a_g) {
		try {
			// Only read in case 5. It keeps the state that was active before the width change, so
			// the layout redraw can return to it.
			int previousState = 3;

			// The width != 0 test keeps the very first paint from being taken as a resize.
			if (width != this.getWidth() && width != 0) {
				previousState = playerState;
				playerState = 5;
			}
			width = getWidth();
			height = getHeight();
			border = width / 10;

			if (backgroundImage == null) {
				backgroundImage = drawInfoScreen(null);
			}

			switch (playerState) {
			// The overlay is painted onto the cached background image itself, so the "Found" box
			// stays on that image until the next drawInfoScreen replaces it.
			case 0:
				g = backgroundImage.getGraphics();
				g.setColor(0x000000);
				// Black shadow offset by 5 px under a box half the width wide and 0.3 of the width
				// high, centred on screen. For width 240 that is 120x72.
				g.fillRoundRect(
						(int) ((width - (width * 0.5)) / 2.0) + 5,
						(int) ((height - (width * 0.3)) / 2.0) + 5,
						(int) (width * 0.5), (int) (width * 0.3), 15, 15);

				g.setColor(0x3333AA);
				g.fillRoundRect((int) ((width - (width * 0.5)) / 2.0),
						(int) ((height - (width * 0.3)) / 2.0),
						(int) (width * 0.5), (int) (width * 0.3), 15, 15);

				g.setColor(0xAAAA66);
				// Skromnooutlajnitj^
				g.drawRoundRect((int) ((width - (width * 0.5)) / 2.0),
						(int) ((height - (width * 0.3)) / 2.0),
						(int) (width * 0.5), (int) (width * 0.3), 15, 15);

				g.setColor(0x000000);
				Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
						Font.SIZE_MEDIUM);
				g.setFont(font);
				g.drawString("Found:", width / 2, height / 2 - 3,
						Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString(files.size() + " files", width / 2,
						height / 2 + 3, Graphics.TOP | Graphics.HCENTER);
				a_g.drawImage(backgroundImage, 0, 0, Graphics.TOP
						| Graphics.LEFT);
				return;
			case 1:
				// A path ending in "mp3" (any case) is played as a single file; any other path is
				// scanned as a folder.
				if (path.toLowerCase().endsWith("mp3")) {
					playerState = 0;
					files.addElement(path);
				} else {

					scanFolder(path);
				}

				if (shuffle) {
					shuffle();
				}

				if (files.size() > 0) {
					this.serviceRepaints();
					this.repaint();

				}
				if (files.size() > 0) {
					backgroundImage = drawInfoScreen(((String) files
							.elementAt(0)));
				} else {
					backgroundImage = drawInfoScreen(null);
				}
				a_g.drawImage(backgroundImage, 0, 0, Graphics.TOP
						| Graphics.LEFT);
				// Set before playTrack so that the repaints it requests draw the progress bar and
				// not the scan again.
				playerState = 2;

				if (files.size() > 0) {
					playTrack((String) files.elementAt(0));
				}
				this.serviceRepaints();
				this.repaint();

				return;
			case 2:
				if (player != null) {
					// Media time 0 means the track has just started, so the full background with
					// the new tags is drawn once. Later ticks only redraw the bar.
					if (player.getMediaTime() == 0) {
						a_g.drawImage(backgroundImage, 0, 0, Graphics.TOP
								| Graphics.LEFT);
					}
				}

				//
				// Rysuem` voobshje vsjo
				//
				if (player != null) {
					long mediaTime = player.getMediaTime();
					long duration = player.getDuration();

					// The thumb centre runs from 20 to bar width - 20, so the 40 px thumb stays
					// inside the bar. For width 240 the bar is 192 px, and halfway through gives
					// 20 + 152 / 2 = 96.
					int thumbX = 20 + (int) ((getProgressBackground().getWidth() - 40) * mediaTime / duration);

					//
					// Risujem`polosu progressa
					//
					Image offscreen = Image.createImage(width
							- (border << 1), progressBackground
							.getHeight());
					Graphics offGraphics = offscreen.getGraphics();

					offGraphics.drawImage(getProgressBackground(), 0, 0,
							Graphics.TOP | Graphics.LEFT);

					offGraphics.drawImage(getProgressThumb(), thumbX, 4,
							Graphics.HCENTER | Graphics.VCENTER);

					a_g.drawImage(offscreen, border , height
							- border - 20, Graphics.TOP | Graphics.LEFT);
				}
				return;
			case 3:
				try {
					a_g.drawString("", 10, 10,
							Graphics.TOP | Graphics.LEFT);

					// The play icon is drawn over the centre button after pausing. Only the call
					// to repaint below lets the next frame return to state 2.
					a_g.drawImage(Image.createImage("/b_play.png"), width / 2
							, height - border
							- 16 * 2 - 16, Graphics.VCENTER | Graphics.HCENTER);
				} catch (IOException e) {
				}

				playerState = 2;
				this.repaint();
				return;
			case 4:
				try {
					a_g.drawString("", 10, 10,
							Graphics.TOP | Graphics.LEFT);

					a_g.drawImage(Image.createImage("/b_pause.png"),
							width / 2, height - border
									- 16 * 2 - 16, Graphics.VCENTER
									| Graphics.HCENTER);
				} catch (IOException e) {
				}

				playerState = 2;
				return;
			case 5:
				// Redraws the whole info screen at the new size for the current track, then
				// restores the state that was active before.
				a_g.drawImage(drawInfoScreen((String) files.elementAt(songNum)), 0, 0,
						Graphics.TOP | Graphics.LEFT);
				playerState = previousState;
				this.repaint();
				return;

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Walks the directory tree depth-first and adds files ending in ".mp3" or ".MP3" to files.
	 * path must end with "/", because entry names are appended to it directly.
	 */
	private void scanFolder(String path) {
		playerState = 0;
		if (files.size() > 0) {
			this.serviceRepaints();
			this.repaint();
		}
		try {
			FileConnection directoryConnection = (FileConnection) Connector
					.open(path, Connector.READ);

			// The false argument leaves hidden entries out of the listing.
			Enumeration entries = directoryConnection.list("*", false);

			while (entries.hasMoreElements()) {
				String currentFile = (String) entries.nextElement();

				boolean isDir = false;
				// Directory entries end in "/". The slash is removed before the name conversion
				// and put back afterwards, so the recursive call receives a path that ends with
				// "/".
				if (currentFile.endsWith("/")) {
					currentFile = currentFile.substring(0,
							currentFile.length() - 1);
					isDir = true;
				}

				currentFile = TextUtil.convertFileName(currentFile);
				if (isDir) {
					if (!currentFile.endsWith("/")) {
						currentFile = currentFile + "/";
					}
				}

				currentFile = path + currentFile;
				if (!isDir
						&& (currentFile.endsWith(".mp3") || currentFile
								.endsWith(".MP3"))) {
					files.addElement(currentFile);
				} else {
					if (isDir) {
						scanFolder(currentFile);
					}
				}

			}
			directoryConnection.close();

		} catch (Exception e) {
			// Each level catches its own failure, so one folder that cannot be read shows an alert
			// and the scan of its parent goes on.
			showError("gFID: for dir " + path + " : " + e.getMessage());
		}
	}

	/**
	 * Builds a new full-screen image, also stores it in backgroundImage, and returns it: backdrop,
	 * the three buttons, and, when a file is given, its tag text, the track counter and a footer.
	 */
	private Image drawInfoScreen(String currentFile) {

		backgroundImage = Image.createImage(width, height);
		Graphics g = backgroundImage.getGraphics();
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);

		try {

			Image background = Image.createImage("/background.240x320.jpg");

			// The offsets of 128 and 160 centre the picture on the canvas, whatever the screen
			// size.
			g.drawImage(background, (width / 2) - 128, (height / 2) - 160,
					Graphics.TOP | Graphics.LEFT);

			// The left, right and centre buttons sit 48 px apart, with their centres at height -
			// border - 48. pointerReleased uses the same geometry for its hit boxes.
			g.drawImage(Image.createImage("/b_left.png"), width / 2 - 16
					* 2 - 16, height - border - 16 * 2 - 16, Graphics.VCENTER
					| Graphics.HCENTER);

			g.drawImage(Image.createImage("/b_right.png"), width / 2 + 16
					* 2 + 16, height - border - 16 * 2 - 16, Graphics.VCENTER
					| Graphics.HCENTER);

			g.drawImage(Image.createImage("/b_pause.png"), width / 2, height
					- border - 16 * 2 - 16, Graphics.VCENTER | Graphics.HCENTER);

		} catch (IOException e1) {
			showError("gBI1: " + e1.getMessage());
		}

		if (currentFile != null) {
			FileConnection fconn = null;

			try {
				fconn = (FileConnection) Connector.open(currentFile,
						Connector.READ);
			} catch (IOException e) {
				e.printStackTrace();
			}
			TagReader reader = null;
			TagHolder tags = null;

			try {
				reader = new TagReader();
				tags = fconn == null ? null : reader.read(fconn, Config.strictTags);

			} catch (TagException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fconn != null) {
						fconn.close();
					}
				} catch (IOException e) {
				}
			}

			//
			// Inerpretirovali teg, zabiraem entoe (bez tega - imja iz fajla)
			//
			TagData tagData = tags == null ? new TagData(currentFile) : tags.getTagData();
			String personName = TextUtil
					.convertTagText(tagData.getArtist());
			String trackName = TextUtil
					.convertTagText(tagData.getTitle());
			String albumName = TextUtil
					.convertTagText(tagData.getAlbum());

			int titleY = 20;
			// Artist and counter lines are one and two font heights plus 4 below y 30. With a 12
			// px font they land at 46 and 62, and the separator at 39.
			int artistY = 30
					+ (fontRenderer.getHeight() + 4);
			int trackNumberY = 30 + (fontRenderer.getHeight() + 4)
					* 2;

			g.setColor(0xFFFF00);

			if (trackName != null) {
				fontRenderer.drawText(g, trackName, width / 2, titleY,
						Graphics.TOP | Graphics.HCENTER);
			}
			if (personName != null) {
				fontRenderer.drawText(g, personName, 10, artistY,
						Graphics.TOP | Graphics.LEFT);
			}
			fontRenderer
					.drawText(
							g,
							"( " + (songNum + 1) + " / " + files.size() + " )",
							width / 2, trackNumberY,
							Graphics.TOP | Graphics.HCENTER);

			// If no tag field is present, a title cleaned up from the file name is shown in place
			// of the track name.
			if (trackName == null && personName == null && albumName == null) {
				fontRenderer.drawText(g, titleFromFileName(currentFile),
						width / 2, titleY, Graphics.TOP
								| Graphics.HCENTER);
			}

			g.setColor(0x9999CC);
			if (trackName != null)
				g.drawLine(0, artistY
						- 7, width, artistY - 7);

			Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
					Font.SIZE_SMALL);

			g.setFont(smallFont);
			g.drawString("tunes.example " + Config.version, width / 2, height - smallFont.getHeight(), Graphics.BASELINE | Graphics.HCENTER);

		}

		return backgroundImage;

	}

	/**
	 * The bar is rebuilt only when missing or when the bar width, width - 2 * border, has changed.
	 * It is a 9-row grey gradient: shade 50 at row 0 up to 50 + 200 * 8 / 9 = 227 at row 8.
	 */
	private Image getProgressBackground() {
		if (progressBackground == null
				|| (progressBackground != null && progressBackground.getWidth() != width
						- (border << 1))) {

			progressBackground = Image.createImage(width
					- (border << 1), 9);
			Graphics g = progressBackground.getGraphics();

			int shade = 0;
			for (int j = 0; j < 9; j++) {
				shade = 50 + (200 * j / 9);
				g.setColor(shade, shade, shade);
				g.drawLine(0, j, width - (border << 1), j);

			}
		}
		return progressBackground;
	}

	/**
	 * Built once and cached: a 40x9 yellow block with a blue outline.
	 */
	private Image getProgressThumb() {
		if (progressThumb == null) {
			int w = 40;
			int h = 9;

			progressThumb = Image.createImage(w, h);
			Graphics g = progressThumb.getGraphics();

			for (int j = 0; j <h; j++) {
				g.setColor(195, 195, 0);
				g.drawLine(0, h - j - 1, width - (border << 1), h - j - 1);
			}

			g.setColor(0x8888FF);
			g.drawRect(0, 0, w - 1, h - 1);
		}
		return progressThumb;
	}

	private void playTrack(String currentFile) {
		String locator = null;
		try {
			//
			// Proveryaem`lishnjuju file:
			// - vperedi v imeni fajla
			//
			int doubleSlash = currentFile.indexOf("//", 8);
			if (doubleSlash >= 0) {
				currentFile = currentFile.substring(0, doubleSlash)
						+ currentFile.substring(doubleSlash + 1);
			}

			//
			// Play
			//
			if (player != null) {
				// The previous player is closed before a new one is made, so only one track holds
				// the audio resources at a time.
				player.close();
			}
			try {
				// Three tries in turn: the converted locator, then the raw path, then an input
				// stream opened from the file and marked as audio/mpeg.
				locator = TextUtil.toLocator(currentFile);
				player = Manager.createPlayer(locator);
			}
			catch (Exception e2) {

				try {
					player = Manager.createPlayer(currentFile);
				} catch (Exception e3) {
					FileConnection fconn = (FileConnection) Connector.open(
							locator, Connector.READ);
					player = Manager.createPlayer(fconn.openDataInputStream(),
							"audio/mpeg");
				}

			}

			player.addPlayerListener(this);
			player.realize();
			player.prefetch();

			paused = false;

			// The info screen is redrawn before start, so the first frame of state 2 shows the new
			// track's tags.
			backgroundImage = drawInfoScreen(currentFile);
			player.start();
			this.serviceRepaints();
			this.repaint();

		} catch (Exception e) {
			// Failures whose message is null are dropped without an alert.
			if (e.getMessage() != null) {
				showError("pA: " + e.getMessage());
			}
		}
	}

	public final void playerUpdate(  Player player, final String event,   Object eventData) {

		// At end of media the next track in files plays. After the last one the refresh task is
		// cancelled and playback stops.
		if (event == PlayerListener.END_OF_MEDIA) {
			try {
				if (files.size() > (songNum + 1)) {
					songNum++;

					playTrack((String) files.elementAt(songNum));
				} else {
					refreshTask.cancel();
				}
			} catch (Exception e) {
			}
		}

		if (event == PlayerListener.STARTED) {
			try {

				// Every STARTED event schedules a new repaint task with no delay and a 1000 ms
				// period. The field keeps only the newest one.
				refreshTask = new RepaintTask(); 
				refreshTask.canvas = this;
				timer.schedule(refreshTask, 0, // delay
						1000); // period
			} catch (Exception e) {
			}
		}
	}

	protected final void pointerReleased(int x, int y) {
		// The hit band runs from height - border - 64 to height - border - 32, which is 16 px
		// either side of the button centres drawn by drawInfoScreen.
		if (y >= height - border
				- 16 * 4
				&& y <= height - border
						- 16 * 2) {

			// Left box spans width/2 - 64 to width/2 - 32, right box width/2 + 32 to width/2 + 64,
			// fire box width/2 ± 16. Taps are turned into the same key actions as the keypad.
			if (x > width / 2
					- 16 * 4
					&& x < width / 2
							- 16 * 4 + 16 * 2) {
				keyPressed(getKeyCode(Canvas.LEFT));
			}
			if (x > width / 2 + 16 * 2
					&& x < width / 2 + 16 * 2 * 2) {
				keyPressed(getKeyCode(Canvas.RIGHT));
			}
			if (x > width / 2 - 16
					&& x < width / 2
							- 16 + 16 * 2) {
				keyPressed(getKeyCode(Canvas.FIRE));
			}

		}
	}

	protected final void keyPressed(int keyCode) {

		switch (getGameAction(keyCode)) {
		case Canvas.LEFT:

			try {
				// The current track is stopped before stepping back. On the first track nothing
				// else plays and the refresh task is cancelled.
				player.stop();
			} catch (MediaException e1) {
				showError("kP1:" + e1.getMessage());
			}
			if (songNum > 0) {
				songNum--;

				playTrack((String) files.elementAt(songNum));
			} else {
				refreshTask.cancel();
			}
			break;
		case Canvas.RIGHT:

			if (files.size() > (songNum + 1)) {
				songNum++;

				playTrack((String) files.elementAt(songNum));
			} else {
				refreshTask.cancel();
			}

			break;

		case Canvas.FIRE:

			try {
				// Pausing stops the one-second repaints and shows the play icon (state 3).
				// Resuming shows the pause icon (state 4), and the restarted player fires STARTED,
				// which schedules the repaints again.
				if (!paused) {
					player.stop();
					paused = true;

					refreshTask.cancel();
					playerState = 3;

				} else {
					if ((player != null) && paused) {
						player.start();

						paused = false;
						playerState = 4;
					}
				}
			} catch (MediaException e) {
				showError("kP:" + e.getMessage());
			}
			break;

		}

		this.repaint();

	}

	/**
	 * The alert stays until the user dismisses it, then the display returns to this canvas.
	 * display must be set by the owner before any error occurs.
	 */
	private void showError(String message) {

		Alert alert = new Alert("Error", message, null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert, this);
	}

	private static String titleFromFileName(String fileName) {
		// Drops the directory part and the last four characters, taken as the ".mp3" extension.
		String name = fileName.substring(fileName.lastIndexOf('/') + 1, fileName
				.length() - 4);
		StringBuffer buffer = new StringBuffer("");

		char[] chars = name.toCharArray();

		// v angliyskih fajlah ne dolzhna nachinatjsya nomer
		boolean go = false;

		// Leading digits are skipped only when the language is "native". So in that mode
		// "03.Song.Name.mp3" becomes "Song Name", and otherwise it becomes "03 Song Name".
		if (Config.language != "native") {
			go = true;
		}

		for (int i = 0; i < chars.length; i++) {
			char ch = chars[i];
			if (!go) {
				if (ch != '1' && ch != '2' && ch != '3' && ch != '4' && ch != '5'
						&& ch != '6' && ch != '7' && ch != '8' && ch != '9'
						&& ch != '0') {
					go = true;
				}
			}
			if (ch == '.') {
				ch = ' ';
			}
			if (go) {
				buffer.append(ch);
			}
		}

		String title = buffer.toString().trim();

		return TextUtil.convertTitle(title);
	}

	/**
	 * Moves a random remaining element into a new vector until the old one is empty, which gives a
	 * uniform random order. It is called before playback, so songNum 0 points to the first
	 * shuffled track.
	 */
	private void shuffle() {
		int index;

		Vector f = files;
		files = new Vector();

		int count = f.size();

		Random random = new Random();
		for (int i = 0; i < count; i++) {
			index = random.nextInt(f.size());

			files.addElement(f.elementAt(index));
			f.removeElementAt(index);
		}
	}

}
