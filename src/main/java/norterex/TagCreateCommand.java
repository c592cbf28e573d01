/*
 * Creates a tag with git tag. A message is written to a temporary file under tempDirectory and
 * passed with "-F". The finally block deletes that file whether the run succeeds or throws.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TagCreateCommand extends GitCommand
{
	private final File tempDirectory;

	public TagCreateCommand(@NotNull File repository, @NotNull GitRunner runner, @NotNull File directory1)
	{
		super(repository, runner);
		tempDirectory = directory1;
	}

	public void create(@NotNull String name, @Nullable Pathed commit, boolean force, boolean sign, @Nullable String message, @NotNull CommandListener callback) throws NorteRexException
	{
		File messageFile = message != null ? GitCommitCommand.createMessageFile(message, tempDirectory) : null;

		List<String> args = new ArrayList<>();
		if (force)
			args.add("-f");
		// A message file makes the tag annotated; "-s" is only added together with it.
		if (messageFile != null)
		{
			args.add("-F");
			args.add(messageFile.getAbsolutePath());
			if(sign)
				args.add("-s");
		}
		args.add(name);
		// With no commit given, git tags the current HEAD.
		if(commit != null)
			args.add(commit.getPath());
		try
		{
			run("tag", args, callback);
		}
		finally
		{
			if(messageFile != null)
				GitCommitCommand.deleteMessageFile(messageFile);
		}
	}
}
