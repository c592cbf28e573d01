/*
 * Wraps a task bar item as a SystemTray whose click registration and tooltip do nothing. The item
 * itself is kept in a package-visible field.
 */
package norterex;

import org.eclipse.swt.widgets.TaskItem;

final class TaskBarProgressTray implements SystemTray {
	@Override
	public void onClick (final @org.jetbrains.annotations.NotNull Runnable task) {
		// The null check still runs, so a null task is rejected even though a valid one is
		// ignored.
		if (task == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
	}

	@Override
	public void setToolTip (String tooltip) {
	}


	TaskBarProgressTray (TaskItem item) {
		this.item = item;
	}

	// ---

	final TaskItem item;
}
