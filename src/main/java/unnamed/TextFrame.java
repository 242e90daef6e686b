package unnamed;

/**
 * A text frame: a frame together with its decoded text.
 */
public class TextFrame extends Frame {
	
	/** The decoded text of the frame.
	 */
	public final String text;
	
	
	public TextFrame(final String id, final byte[] data, final String text) {
		super(id, data);
		this.text = text;
	}
}
