package norterex;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the daemon threads that pump the output streams of external processes.
 */
public class ProcessThreadFactory implements ThreadFactory {
	private final AtomicInteger threadCount = new AtomicInteger();

	@Override
	public Thread newThread(@NotNull Runnable runnable) {
		final Thread thread = new Thread(runnable, "process-" + threadCount.incrementAndGet());
		thread.setDaemon(true);
		return thread;
	}
}
