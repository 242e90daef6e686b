/*
 * Base for handlers that each claim the frames whose ids are in their own FrameIdSet, pass the
 * first one's text to setValue and remove the claimed frames from the shared vector. Handlers run
 * in turn over one list therefore see only the frames that earlier ones left.
 */
package unnamed;

import java.util.Vector;

abstract class FrameHandler extends FrameHandlerBase {

	protected abstract void setValue(TagData tagData, String value);
	
	
	
	protected abstract FrameIdSet getFrameSet();
	
	
	
	public final void applyFrames(final boolean strict, final TagData tagData, final Vector frames) throws TagException {
		final FrameIdSet frameSet = this.getFrameSet();
		final Vector matching = new Vector();
		
		for(int i = 0; i < frames.size(); i++) {
			final Frame frame = (Frame) frames.elementAt(i);
			
			if(frameSet.contains(frame.id)) {
				// In strict mode a second match throws; otherwise later matches are collected, but
				// only the first supplies the value.
				if(matching.size() > 0 && strict) {
					throw new TagException("Unexpected duplicate frame: " + frame.id);
				}
				
				matching.addElement(frame);
			}
		}
		
		// remove the handled frames from the list
		for(int i = 0; i < frames.size(); i++) {
			for(int j = 0; j < matching.size(); j++) {
				// Frames are compared by reference, not by equals.
				if(frames.elementAt(i) == matching.elementAt(j)) {
					frames.removeElementAt(i);
				}
			}
		}
		
		final TextFrame frame = matching.size() > 0 ? (TextFrame) matching.elementAt(0) : null;
		
		if(frame != null) {
			this.setValue(tagData, frame.text);
		}
	}
}
