/*
 * Base for frame bodies that keeps only the tag data: the constructor ignores encoding and data,
 * and toString prints the tag's entries.
 */
package unnamed;

public abstract class FrameBody {
	
	
	public final TagData tag;
	
	
	
	public FrameBody(final int encoding, final byte[] data, final TagData tag) {
		this.tag = tag;
	}
	
	
	
	
	public String toString() {
		final StringBuffer buffer = new StringBuffer();
		
		buffer.append("");

		buffer.append("values: " + tag);
		
		
		buffer.append(" }");
		
		return buffer.toString();
	}
}
