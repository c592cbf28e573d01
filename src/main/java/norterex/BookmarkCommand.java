/*
 * Creates, moves and deletes bookmarks by running the bookmark command, always naming the bookmark
 * by RefName.getShortName.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class BookmarkCommand extends RepositoryCommand
{
	public BookmarkCommand(RepositoryRoot repository, CommandRunner runner, File directory) {
		super(repository, runner, directory);
	}

	/**
	 * Uses --force so that an existing bookmark of this name is moved to the revision instead of
	 * being refused. This is the only method here that takes a caller's cancel token.
	 */
	public void setBookmark(@NotNull RefName bookmark, @NotNull TextSource2 revision,
	                        @NotNull CommandListener listener, @NotNull CancelToken cancelToken) throws NorteRexException {
		final List args = new ArrayList();
		args.add("--verbose");
		args.add("--force");
		args.add("--rev");
		args.add(revision.getValue());
		args.add(bookmark.getShortName());
		execute("bookmark", args, listener, cancelToken);
	}

	/**
	 * Gives no --rev, so the bookmark's target is left to the command's default; it cannot be
	 * cancelled.
	 */
	public void addBookmark(@NotNull RefName bookmark, @NotNull CommandListener listener) throws NorteRexException
	{
		final List args = new ArrayList();
		// '--' required or names starting with '-' (example: "-oss") are considered as options
		args.add("--");
		args.add(bookmark.getShortName());
		execute("bookmark", args, listener, CancelToken.NEVER);
	}

	/**
	 * Uses -d for deletion and, like addBookmark, runs with CancelToken.NEVER.
	 */
	public void deleteBookmark(@NotNull RefName bookmark, @NotNull CommandListener listener) throws NorteRexException
	{
		final List args = new ArrayList();
		args.add("-d");
		// '--' required or names starting with '-' (example: "-oss") are considered as options
		args.add("--");
		args.add(bookmark.getShortName());
		execute("bookmark", args, listener, CancelToken.NEVER);
	}
}
