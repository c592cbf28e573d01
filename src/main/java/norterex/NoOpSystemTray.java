package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The tray used where the platform has none: it takes the click action and the tooltip and does
 * nothing with them.
 */
public class NoOpSystemTray implements SystemTray {

	@Override
	public void onClick(final @NotNull Runnable runnable) {
		// No tray, so nothing can be clicked.
	}

	@Override
	public void setToolTip(String tooltip) {
		// No tray to show the tooltip on.
	}
}
