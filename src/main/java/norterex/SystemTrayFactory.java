/*
 * Chooses the SystemTray implementation for the current display. It returns a no-op when the
 * display has no system tray or the setting is off. On Mac it returns a task bar wrapper when a
 * task bar item exists, and otherwise an SWT tray icon. Once a tray is enabled and available, it
 * also sets whether the frame manager exits on its last window closing. That is off on Mac;
 * elsewhere it comes from the exitWhenLastWindowsClosed system property, which defaults to false.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.TaskBar;
import org.eclipse.swt.widgets.TaskItem;
import org.eclipse.swt.widgets.Tray;

public final class SystemTrayFactory {
	@org.jetbrains.annotations.NotNull
	public static SystemTray create (FrameManager frameManager, Set icons, @org.jetbrains.annotations.Nullable Set alternateIcons, final @org.jetbrains.annotations.NotNull ComponentFactory menuFactory) {
		if (menuFactory == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		}

		// ENABLED is fixed when the class loads, so later changes to the setting do not affect
		// create. createTray takes the flag explicitly instead.
		SystemTray tray_ = createTray(frameManager, icons, alternateIcons, menuFactory, ENABLED);
		if (tray_ == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return tray_;
	}

	@org.jetbrains.annotations.NotNull
	public static SystemTray createTray (FrameManager frameManager, Set icons, @org.jetbrains.annotations.Nullable Set alternateIcons, final @org.jetbrains.annotations.NotNull ComponentFactory menuFactory, boolean enabled) {
		if (menuFactory == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		}

		Tray tray = frameManager.getDisplay().getSystemTray();
		if (tray == null) {
			SystemTray noOp = createNoOp();
			if (noOp == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			}
			return noOp;
		}

		if (!enabled) {
			SystemTray noOp = createNoOp();
			if (noOp == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			}
			return noOp;
		}

		// On Mac no tray icon is made. The process keeps running after the last window closes, and
		// the task bar's item, fetched with a null shell, is wrapped instead.
		if (Platform2.isMac()) {
			frameManager.setExitOnLastClose(false);

			TaskBar bar = UiThread.getTaskBar();
			if (bar != null) {
				TaskItem item_ = bar.getItem(null);
				if (item_ != null) {
					TaskBarProgressTray taskBarTray = new TaskBarProgressTray(item_);
					if (taskBarTray == null) {
						throw new IllegalStateException(String.format("@NotNull method must not return null"));
					}
					return taskBarTray;
				}
			}

			SystemTray noOp = createNoOp();
			if (noOp == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			}
			return noOp;
		} else {
			// The tray is built before the exit setting is applied, so an exception here leaves
			// the frame manager's exit behavior unchanged.
			SystemTray swtTray = SwtSystemTray.create(icons, alternateIcons, menuFactory, tray);

			boolean exitOnLastClose = SystemProps.getBooleanProperty("exitWhenLastWindowsClosed", false);
			frameManager.setExitOnLastClose(exitOnLastClose);

			if (swtTray == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			}
			return swtTray;
		}
	}

	@org.jetbrains.annotations.NotNull
	public static SystemTray createNoOp () {
		NoOpSystemTray result = new NoOpSystemTray();
		if (result == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return result;
	}

	// ---

	private static final boolean ENABLED = new SystemTrayEnabledProperty().getValue();
}
