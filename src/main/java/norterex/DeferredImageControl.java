/*
 * Shows a refreshing icon through setImage while refreshing is on, and clears it when refreshing
 * is off. setRefreshing starts or stops a 50 ms DeferredImageTimer, whose ticks call refresh while
 * visible is set.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DeferredImageControl {
	private final DelayedTask timer;
	boolean visible;

	protected abstract void setImage(@Nullable Image img);

	protected DeferredImageControl(
			@NotNull final Control control) {
		super();
		timer = new DeferredImageTimer(this, 50, true, control);
	}

	public void setRefreshing(final boolean refreshing) {
		UiThread.checkSwtThread();

		// Repeating the current value does nothing, so the timer is not started or stopped twice.
		if (visible != refreshing) {
			this.visible = refreshing;

			if (refreshing) {
				timer.start();
			} else {
				timer.stop();
				setImage(null);
			}
		}
	}

	public void refresh() {
		setImage(IconRegistry.getRefreshing16Icon());
	}
}
