/*
 * Stores the text of a TT2 or TIT2 frame under "Title".
 */
package unnamed;

final class TitleFrame extends FrameHandler {

	protected final void setValue(final TagData tagData, final String value) {
		tagData.put("Title", value);
	}

	protected final FrameIdSet getFrameSet() {
		return FrameIdSet.TITLE;
	}
}
