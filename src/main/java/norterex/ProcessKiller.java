package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Handed to a {@link Task} when {@link ProcessRunner} has started a process, so that the task
 * can end that process, e.g. when it seems to hang.
 */
public class ProcessKiller {
	private final Process process;

	public ProcessKiller(@NotNull Process process) {
		this.process = process;
	}

	/**
	 * Ends the process and, where the platform allows, the processes it started.
	 */
	public void kill() {
		process.descendants().forEach(ProcessHandle::destroyForcibly);
		process.destroyForcibly();
	}

	public boolean isAlive() {
		return process.isAlive();
	}
}
