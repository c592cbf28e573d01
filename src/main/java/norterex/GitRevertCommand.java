/*
 * Builds one git revert argument list and runs it through the inherited run.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitRevertCommand extends FileCommand {

	public GitRevertCommand(@NotNull RepositoryRoot repository, @NotNull GitRunner runner) {
		super(repository, runner);
	}

	public void revert(TextSource2 commitRef, @Nullable Integer mainline, boolean commit, @NotNull CommandListener commandListener) {
		List<String> arguments = new ArrayList<>();
		if (!commit) {
			arguments.add("--no-commit");
		}
		// For example, commit false and mainline 1 give --no-commit --mainline 1 <ref>. The
		// mainline number selects which parent of a merge is kept.
		if (mainline != null) {
			arguments.add("--mainline");
			arguments.add(String.valueOf(mainline));
		}
		arguments.add(commitRef.getValue());

		run("revert", arguments, commandListener, true, null, null, null);
	}
}
