/*
 * Handler that stores the text of the matched artist frame in the tag data under the key "Artist".
 */
package unnamed;

final class ArtistFrame extends FrameHandler {

	protected final void setValue(final TagData tagData, final String value) {
		tagData.put("Artist", value);
	}

	protected final FrameIdSet getFrameSet() {
		return FrameIdSet.ARTIST;
	}
}
