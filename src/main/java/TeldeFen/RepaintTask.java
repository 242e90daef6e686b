/*
 * Repaints its canvas on every timer tick; assign canvas before scheduling.
 */
package TeldeFen;

import java.util.TimerTask;

public final class RepaintTask extends TimerTask {
	public PlayerCanvas canvas;

	public final void run() {
		canvas.repaint();
	}
}
