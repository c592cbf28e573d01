/*
 * Runs the subclass refresh and then disposes the frame. It skips disposal when this is the only
 * frame and the manager exits on last close, so the last window stays open after a refresh.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * SWT frame which can be refreshed and afterwards gets disposed, unless it is the only
 * frame and the application exits on closing the last frame.
 */
public abstract class DisposableFrame extends ContentFrame {

	protected DisposableFrame(@NotNull FrameManager frameManager, @NotNull String title) {
		super(frameManager, title);
	}

	public final void refresh() {
		doRefresh();
		FrameManager frameManager = getFrameManager();
		if (!frameManager.isExitOnLastClose() || !isOnlyFrame()) {
			dispose();
		}
	}

	public abstract void doRefresh();

}
