package unnamed;

/**
 * This class represents one frame of a tag. 
 */
public class Frame {

	/** The frame identifier.
	 */ 
	public final String id;
	
	/** The data of the frame.
	 */
	public final byte[] data;
		

	/** Creates a new instance with the id and data fields set.
	 * @param id the id of the frame.
	 * @param data the data of the frame.
	 */
	public Frame(final String id, final byte[] data) {
		this.id = id;
		this.data = data;
	}
	
	
	/** Does nothing but return {@code "{" + id + "}"}.
	 */
	public String toString() {
		return "{" + this.id + "}";
	}
}
