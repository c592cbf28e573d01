/*
 * Contract for running a command list with an optional working directory and a ProcessKiller,
 * followed by finish.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Task {
	void execute(
		@NotNull List command, 
		@Nullable File workingDir,
		@NotNull ProcessKiller processKiller
	);

	void finish();
}
