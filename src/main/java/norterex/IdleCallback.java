package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told by an {@link ExecutionQueue} when it starts and finishes a task, and when it has no more
 * work.
 */
public interface IdleCallback {

	void onStart(@NotNull Runnable task);

	void onStop(@NotNull Runnable task);

	void onIdle();
}
