/*
 * Handlers apply a tag's parsed frames to its TagData.
 */
package unnamed;

import java.util.Vector;

abstract class FrameHandlerBase {

	public abstract void applyFrames(boolean strict, TagData tagData, Vector frames) throws TagException;
}
