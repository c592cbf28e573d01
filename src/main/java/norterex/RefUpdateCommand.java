/*
 * Wraps git "update-ref" and "symbolic-ref" to set a ref to an id, point one ref at another ref,
 * or delete a ref. Each method builds its arguments and calls the inherited run with the caller's
 * listener.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefUpdateCommand extends FileCommand
{
	public RefUpdateCommand(@NotNull RepositoryRoot repository, @NotNull GitRunner runner)
	{
		super(repository, runner);
	}

	public void update(@NotNull BranchName ref, @NotNull TextSource2 id, @Nullable String message, @NotNull CommandListener callback)
	{
		List<String> args = new ArrayList<>();
		// The optional reflog message goes before the positional arguments because git reads
		// options first; null omits "-m" entirely.
		if(message != null)
		{
			args.add("-m");
			args.add(message);
		}
		args.add(ref.refName());
		args.add(id.getValue());
		run("update-ref", args, callback);
	}

	public void updateSymbolic(@NotNull BranchName ref, @NotNull BranchName target, @Nullable String message, @NotNull CommandListener callback)
	{
		List<String> args = new ArrayList<>();
		if(message != null)
		{
			args.add("-m");
			args.add(message);
		}
		args.add(ref.refName());
		// The target is given as a full ref name, not an object id, so the ref follows that
		// branch.
		args.add(target.refName());
		run("symbolic-ref", args, callback);
	}

	public void delete(@NotNull BranchName name, @NotNull CommandListener callback)
	{
		List<String> args = new ArrayList<>();
		// With "-d", update-ref deletes the ref instead of setting it.
		args.add("-d");
		args.add(name.refName());
		run("update-ref", args, callback);
	}
}
