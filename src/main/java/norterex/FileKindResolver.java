/*
 * Maps a path at a tree reference to a file, directory or submodule kind, using a JGit tree walk
 * and its file modes. It also reads a file's bytes at a commit. Each kind lookup first checks
 * through getCache that the repository is still valid.
 */
package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileKindResolver
{
	public static final Logger2 logger = LoggerFactory.getLogger("deepgit.operation.jgit");

	private final GitRepository cacheProvider;

	public FileKindResolver(@NotNull GitRepository cacheProvider)
	{
		this.cacheProvider = cacheProvider;
	}

	/**
	 * Returns null when the tree cannot be resolved, the path is absent, the mode is unknown, or a
	 * NorteRexException is raised; errors are never rethrown.
	 */
	@Nullable
	public EntryKind getFileKind(@NotNull UnixPath path, @NotNull TreeRef ref)
	{
		try
		{
			GitRepository repository = getCache();
			TextSource2 tree = repository.resolveTree(ref);
			if (tree == null)
				return null;

			// The root has no tree entry of its own, so once the tree resolves it is reported as a
			// directory.
			if (path.isRoot())
				return EntryKind.DIRECTORY;

			TreeWalk walk = GitRepository2.walkCommitPath(path, tree, repository.getRepository());
			if (walk == null || walk.getObjectId(0) == null)
				return null;
			return toFileKind(walk.getFileMode(0));
		}
		catch (NorteRexException e)
		{
			return null;
		}
	}

	@Nullable
	private static EntryKind toFileKind(FileMode fileMode)
	{
		// Executable files and symlinks count as plain files; any mode not listed here gives null.
		if (fileMode == FileMode.REGULAR_FILE
				|| fileMode == FileMode.EXECUTABLE_FILE
				|| fileMode == FileMode.SYMLINK)
			return EntryKind.FILE;
		if (fileMode == FileMode.GITLINK)
			return EntryKind.SUBMODULE;
		if (fileMode == FileMode.TREE)
			return EntryKind.DIRECTORY;
		return null;
	}

	@NotNull
	public static byte[] getFileContent(@NotNull UnixPath path, @NotNull RevCommit commit, @NotNull GitRepository2 repository) throws NorteRexException
	{
		byte[] content = GitRepository2.readFileAt(path, commit, repository);
		// Unlike getFileKind, an absent file is an error here rather than a null result.
		if (content == null)
			throw new NorteRexException("Repository doesn't contain file " + path + " at '" + ObjectIds.wrapAnyId(commit).getValue() + "'");
		return content;
	}

	protected final GitRepository getCache()
	{
		// Each use of the repository goes through here, so requireValid runs before it is touched.
		cacheProvider.requireValid();
		return cacheProvider;
	}
}
