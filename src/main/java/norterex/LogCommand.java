/*
 * Handles the "log" command, which takes two parameters: a repository directory and a path. It
 * passes them as a File and a String, together with a TaskContextScheduler over the stored
 * TaskContext and its result, to MainController.openRepository via UiThread.syncExec.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LogCommand extends ParamsCommand {
	private final MainController host;
	private final TaskContext callback;

	public LogCommand(MainController host, TaskContext callback) {
		super(2);
		this.host = host;
		this.callback = callback;
	}

	@Override
	@NotNull
	public String getName() {
		String name = "log";
		if (name == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		} else {
			return name;
		}
	}

	@Override
	public final void handleLines(@NotNull List params) {
		if (params == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else {
			// Index 0 becomes the repository File and index 1 the path, and the 2 passed to the
			// superclass matches these two reads.
			File repository = new File((String) params.get(0));
			String path = (String) params.get(1);
			TaskContextScheduler result = new TaskContextScheduler(callback);
			UiThread.syncExec(() -> host.openRepository(repository, path, result, result.getResult()));
		}
	}
}
