/*
 * Runs git gc through the inherited FileCommand.run, optionally adding --prune=now and
 * --aggressive, and reports progress through a ProgressTracker built with the prefix "Removing
 * duplicate objects: ".
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GcRunner extends FileCommand {
	public GcRunner(@NotNull RepositoryRoot context, @NotNull GitRunner runner) {
		super(context, runner);
	}

	public void runGc(boolean prune, boolean aggressive, @NotNull CommandListener listener, ProgressMonitor monitor) {
		List<String> options = new ArrayList<String>();
		if (prune) {
			options.add("--prune=now");
		}
		if (aggressive) {
			options.add("--aggressive");
		}
		run("gc", options, listener, new ProgressTracker(monitor, "Removing duplicate objects: "));
	}
}
