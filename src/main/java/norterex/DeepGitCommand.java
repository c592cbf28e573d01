/*
 * Handles the "deepgit" command the same way as blame, but the path, a TaskContextScheduler over
 * the stored TaskContext and that scheduler's result go to MainController.showFileAt, called
 * through UiThread.syncExec.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DeepGitCommand extends ParamsCommand {
	private final MainController host;
	private final TaskContext callback;

	public DeepGitCommand(MainController host, TaskContext callback) {
		// The 1 matches the single parameter read at index 0.
		super(1);
		this.host = host;
		this.callback = callback;
	}

	@Override
	@NotNull
	public String getName() {
		String name = "deepgit";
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
			String path = (String) params.get(0);
			// A new scheduler is made on each call, so each request gets its own result.
			TaskContextScheduler result = new TaskContextScheduler(callback);
			UiThread.syncExec(() -> host.showFileAt(path, result, result.getResult()));
		}
	}
}
