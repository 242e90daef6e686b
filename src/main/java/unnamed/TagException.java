/*
 * Checked exception by which tag reading refuses a tag.
 */
package unnamed;

public class TagException extends Exception {
	
	public TagException(final String message) {
		super(message);
	}
}
