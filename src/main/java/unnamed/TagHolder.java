package unnamed;

/**
 * The result of reading a tag.
 */
public final class TagHolder {
	
	private final TagData tagData;
	
	
	public TagHolder(final TagData tagData) {
		this.tagData = tagData;
	}
	
	
	public final TagData getTagData() {
		return this.tagData;
	}
}
