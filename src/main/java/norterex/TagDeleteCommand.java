/*
 * Deletes one tag by running "git tag -d <name>" with the caller's listener.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TagDeleteCommand extends GitCommand
{
	public TagDeleteCommand(@NotNull File repository, @NotNull GitRunner runner)
	{
		super(repository, runner);
	}

	public void delete(@NotNull String name, @NotNull CommandListener callback)
	{
		List<String> args = new ArrayList<>();
		args.add("-d");
		args.add(name);
		run("tag", args, callback);
	}
}
