package norterex;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * Runs tasks on background daemon threads, as many at once as are handed in; idle threads end
 * after a minute. A task that throws is reported through {@link Assertions} and does not affect
 * the others.
 */
public class DaemonTaskContext implements TaskContext {

	private final AtomicInteger threadCount = new AtomicInteger();
	private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(@NotNull Runnable runnable) {
			final Thread thread = new Thread(runnable, "task-" + threadCount.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		}
	});

	@Override
	public void execute(@NotNull Runnable task) {
		executor.execute(() -> {
			try {
				task.run();
			} catch (Throwable t) {
				Assertions.exception(t);
			}
		});
	}
}
