/*
 * Refreshes the frame whenever its window opens, closes or is activated; deactivation triggers
 * nothing.
 */
package norterex;

class FrameCloseListener implements WindowListener {
	/*pp*/ final WindowFrame frame;

	FrameCloseListener(WindowFrame frame) {
		this.frame = frame;
	}

	@Override
	public void onOpen() {
		frame.onRefresh();
	}

	@Override
	public void onClosed() {
		frame.onRefresh();
	}

	@Override
	public void onActivated() {
		frame.onRefresh();
	}

	@Override
	public void onDeactivated() {

	}
}
