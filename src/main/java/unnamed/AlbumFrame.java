/*
 * Handler that stores the text of the matched album frame in the tag data under the key "Album".
 */
package unnamed;

final class AlbumFrame extends FrameHandler {

	protected final void setValue(final TagData tagData, final String value) {
		tagData.put("Album", value);
		
	}

	protected final FrameIdSet getFrameSet() {
		return FrameIdSet.ALBUM;
	}
}
