/*
 * Output source whose group offers a Cancel link; the latch is made cancellable at construction,
 * and cancel() completes it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class TaskOutputSource extends BaseOutputSource {
	private final ToggleLatch task;

	public TaskOutputSource(@NotNull String message, @NotNull ToggleLatch task) {
		super(message);
		this.task = task;
		task.setCancellable(true);
	}

	public void cancel() {
		task.complete();
	}
}
