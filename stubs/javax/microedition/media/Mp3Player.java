/*
 * Stand-in for the phone's MP3 player (see README): decodes the stream with
 * JLayer and sends the sound to a javax.sound line where one opens; where
 * none does, the decoded frames are paced in real time instead. Like the
 * phone's, it is closed when the MIDlet ends.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import org.microemu.MIDletBridge;

final class Mp3Player implements Player, Runnable {

	private final byte[] data;
	private final long duration;
	private long mediaTime;
	private int state = UNREALIZED;
	private Thread thread;
	private final Vector listeners = new Vector();

	Mp3Player(InputStream stream) throws IOException, MediaException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = stream.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		stream.close();
		data = out.toByteArray();

		long time = 0;
		Bitstream bitstream = new Bitstream(new ByteArrayInputStream(data));
		try {
			for (Header header; (header = bitstream.readFrame()) != null; bitstream.closeFrame()) {
				time += frameTime(header);
			}
		} catch (BitstreamException e) {
			// no further frame
		}
		if (time == 0) {
			throw new MediaException("no MP3 frame");
		}
		duration = time;
		MIDletBridge.addMediaPlayer(this);
	}

	private static long frameTime(Header header) {
		return (long) (header.ms_per_frame() * 1000);
	}

	public void run() {
		SourceDataLine line = null;
		try {
			Bitstream bitstream = new Bitstream(new ByteArrayInputStream(data));
			Decoder decoder = new Decoder();
			long due = System.currentTimeMillis();
			for (Header header; (header = bitstream.readFrame()) != null; bitstream.closeFrame()) {
				synchronized (this) {
					while (state == PREFETCHED) {
						if (line != null) {
							line.stop();
						}
						wait();
						due = System.currentTimeMillis();
					}
					if (state == CLOSED) {
						return;
					}
				}
				SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(header, bitstream);
				if (mediaTime == 0) {
					line = openLine(samples);
				}
				if (line != null) {
					line.start();
					byte[] pcm = new byte[samples.getBufferLength() * 2];
					for (int i = 0; i < pcm.length; i += 2) {
						short sample = samples.getBuffer()[i / 2];
						pcm[i] = (byte) sample;
						pcm[i + 1] = (byte) (sample >> 8);
					}
					line.write(pcm, 0, pcm.length);
				} else {
					due += frameTime(header) / 1000;
					long wait = due - System.currentTimeMillis();
					if (wait > 0) {
						Thread.sleep(wait);
					}
				}
				mediaTime += frameTime(header);
			}
			if (line != null) {
				line.drain();
			}
		} catch (Exception e) {
			// the end of playback
		} finally {
			if (line != null) {
				line.close();
			}
		}
		synchronized (this) {
			thread = null;
			if (state == CLOSED) {
				return;
			}
			state = PREFETCHED;
		}
		notifyListeners(PlayerListener.END_OF_MEDIA);
	}

	private static SourceDataLine openLine(SampleBuffer samples) {
		try {
			AudioFormat format = new AudioFormat(samples.getSampleFrequency(), 16,
					samples.getChannelCount(), true, false);
			SourceDataLine line = AudioSystem.getSourceDataLine(format);
			line.open(format);
			return line;
		} catch (Exception e) {
			return null;
		}
	}

	private void notifyListeners(String event) {
		for (int i = 0; i < listeners.size(); i++) {
			((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, new Long(mediaTime));
		}
	}

	public synchronized void realize() throws MediaException {
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public void start() throws MediaException {
		synchronized (this) {
			if (state == CLOSED) {
				throw new IllegalStateException("closed");
			}
			if (state == STARTED) {
				return;
			}
			prefetch();
			state = STARTED;
			if (thread == null) {
				mediaTime = 0;
				thread = new Thread(this);
				thread.start();
			}
			notifyAll();
		}
		notifyListeners(PlayerListener.STARTED);
	}

	/**
	 * Unlike the MMAPI Player, which posts a STOPPED event to its listeners when stop halts
	 * playback, this stub only switches the state back to PREFETCHED and notifies no listener.
	 */
	public synchronized void stop() throws MediaException {
		if (state == STARTED) {
			state = PREFETCHED;
		}
	}

	public void deallocate() {
	}

	/**
	 * The MMAPI Player posts a CLOSED event to its listeners on close; this stub posts none and
	 * only marks the player closed, which also wakes a paused playback thread so it can exit.
	 */
	public synchronized void close() {
		MIDletBridge.removeMediaPlayer(this);
		state = CLOSED;
		notifyAll();
	}

	public long setMediaTime(long now) throws MediaException {
		throw new MediaException("not supported");
	}

	public long getMediaTime() {
		return mediaTime;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return duration;
	}

	public String getContentType() {
		return "audio/mpeg";
	}

	/**
	 * The count is ignored here, so the stream always plays once, whereas the MMAPI Player repeats
	 * playback the given number of times, or indefinitely for -1.
	 */
	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener listener) {
		listeners.addElement(listener);
	}

	public void removePlayerListener(PlayerListener listener) {
		listeners.removeElement(listener);
	}

	public Control[] getControls() {
		return new Control[0];
	}

	public Control getControl(String type) {
		return null;
	}
}
