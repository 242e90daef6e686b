/*
 * Groups the ID3v2.2 three-letter id and the 2.3/2.4 four-letter id that carry one field, so that
 * a handler can match a frame from any version through contains.
 */
package unnamed;

/**
 * The frame ids of one field across the tag versions.
 */
final class FrameIdSet {

	static final FrameIdSet ALBUM = new FrameIdSet(new String[] { "TAL", "TALB" });
	
	static final FrameIdSet ARTIST = new FrameIdSet(new String[] { "TP1", "TPE1" });
	
	static final FrameIdSet TITLE = new FrameIdSet(new String[] { "TT2", "TIT2" });
	
	
	private final String[] ids;
	
	
	private FrameIdSet(final String[] ids) {
		this.ids = ids;
	}
	
	
	public final boolean contains(final String id) {
		for(int i = 0; i < this.ids.length; i++) {
			if(this.ids[i].equals(id)) {
				return true;
			}
		}
		
		return false;
	}
}
