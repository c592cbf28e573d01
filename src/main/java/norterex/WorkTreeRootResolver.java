/*
 * Maps a path in a repository model to the root of the working tree that holds it, for Git
 * repositories, including ones stored under a modules directory. resolvePath turns the path into a
 * directory, finds that directory's repository root, then finds the work tree root for that
 * repository, caching each step in its own map. For repositories under the modules directory,
 * resolveWorkTreeRoot reads core.worktree from the repository config. Failing that, it rebuilds
 * the location from the path below the modules directory, recursing on the enclosing repository.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class WorkTreeRootResolver implements PathLocator
{
	private static final Logger2 LOG = LoggerFactory.getLogger("norterex.refresh.thread");

	/**
	 * Both caches may hold null values; containsKey, not get, decides whether a lookup is needed,
	 * so a null result is cached too. Entries are never removed by this class.
	 */
	private final Map workTreeRoots;
	private final Map repositoryRoots;
	private final RepoModel pathSource;

	public WorkTreeRootResolver(RepoModel pathSource)
	{
		workTreeRoots = new HashMap();
		repositoryRoots = new HashMap();

		this.pathSource = pathSource;
	}

	@Override
	@NotNull
	public File getModelRoot()
	{
		File file = pathSource.getRootDir();

		if (file == null)
			throw new IllegalStateException(String.format("@NotNull method must not return null"));

		return file;
	}

	@Override
	@Nullable
	public File resolvePath(UnixPath path)
	{
		if (LOG.isDebugEnabled())
			LOG.debug("Checking working tree root for " + path);

		File file = pathSource.resolveFile(path);

		// A path naming a file is replaced by its parent directory; a null parent ends the lookup
		// with null.
		if (!file.isDirectory())
			file = file.getParentFile();

		if (file == null)
			return null;

		org.eclipse.jgit.util.FS fs = pathSource.getFs();

		if (!repositoryRoots.containsKey(file))
		{
			if (LOG.isDebugEnabled())
				LOG.debug("Determining repository root for " + file + " (via " + path + ")");

			File repositoryRoot = GitRepositoryHandle.findRepositoryRoot(file, fs);

			repositoryRoots.put(file, repositoryRoot);
		}

		// The repository root found for the directory, possibly null when none exists, becomes the
		// key of the work tree cache.
		file = (File) repositoryRoots.get(file);

		if (file == null)
			return null;

		if (!workTreeRoots.containsKey(file))
		{
			if (LOG.isDebugEnabled())
				LOG.debug("Determining working tree root for " + file + " (via " + path + ")");

			File workTreeRoot = WorkTreeRootResolver.resolveWorkTreeRoot(file, fs);

			workTreeRoots.put(file, workTreeRoot);
		}

		return (File) workTreeRoots.get(file);
	}

	@Override
	@Nullable
	public File resolveAdmin(File file)
	{
		return GitRepositoryHandle.findAdminDir(file);
	}

	@Override
	public boolean isBare()
	{
		return false;
	}

	/**
	 * Outside the modules directory, the work tree root is simply the repository root. Inside it,
	 * a core.worktree value that names an existing directory wins; read or parse errors only log a
	 * warning before the fallback walk.
	 */
	@Nullable
	private static File resolveWorkTreeRoot(@NotNull File file, @NotNull org.eclipse.jgit.util.FS fs)
	{
		if (file == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]
			{
				"0"
			}));

		if (fs == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]
			{
				"1"
			}));

		String absolutePath = file.getAbsolutePath().replace(File.separatorChar, '/');
		boolean insideModules = absolutePath.contains(GitRepositoryHandle.MODULES_DIR_NAME.getPath());

		if (!insideModules)
			return GitRepositoryHandle.findRepositoryRoot(file, fs);

		try
		{
			File configuredRoot = readCoreWorktree(file, fs);

			if ((configuredRoot != null) && (configuredRoot.isDirectory()))
				return configuredRoot;
		}
		catch (IOException | ConfigInvalidException ioexception)
		{
			LOG.warn(ioexception.getMessage());
		}

		LOG.warn("Config property core.worktree not found for " + file + ", entering fallback code.");
		File current = file;
		File parent;

		UnixPath relativePath = UnixPath.ROOT;

		// Collect the path below the modules directory, skipping nested "modules" folders of git directories
		for (; (current != null) && (!current.getPath().replace(File.separatorChar, '/').endsWith(GitRepositoryHandle.MODULES_DIR_NAME.getPath())); current = parent)
		{
			// Example: for M/a/modules/b, where M ends with the modules path and M/a is a
			// repository directory, the walk adds b, skips modules, adds a and stops at M, giving
			// a/b.
			parent = current.getParentFile();
			String name = current.getName();

			if (("modules".equals(name)) && (GitRepositoryHandle.isRepositoryDir(parent, fs)))
				continue;

			relativePath = UnixPath.join(UnixPath.fromString(name), relativePath);
		}

		// Reaching the top without meeting the modules directory falls back to the plain
		// repository root.
		if (current == null)
			return GitRepositoryHandle.findRepositoryRoot(file, fs);

		// The recursion resolves the work tree of the repository that owns the modules directory,
		// so nested layouts unwind level by level; a null there makes the whole result null.
		File parentRoot = resolveWorkTreeRoot(current.getParentFile(), fs);

		if (parentRoot == null)
			return null;

		return new File(parentRoot, relativePath.getPath());
	}

	/**
	 * Returns core.worktree from the config file directly inside the directory, or null when the
	 * file or key is missing; load and parse failures propagate to the caller.
	 */
	private static File readCoreWorktree(File file, org.eclipse.jgit.util.FS fs) throws IOException, ConfigInvalidException {
		File configFile = new File(file, "config");

		if (!configFile.isFile())
			return null;

		FileBasedConfig filebasedconfig = new FileBasedConfig(configFile, fs);

		filebasedconfig.load();

		String worktree = filebasedconfig.getString("core", null, "worktree");

		if (worktree == null)
			return null;

		// A value not starting with '..' becomes a File as written. Otherwise PathUtils2.resolve
		// joins it to the directory's absolute path, with separators changed to '/', and a null
		// result means no work tree.
		if (!worktree.startsWith(".."))
			return new File(worktree);
		UnixPath resolved = PathUtils2.resolve(UnixPath.fromString(file.getAbsolutePath().replace(File.separatorChar, '/')), UnixPath.fromString(worktree.replace(File.separatorChar, '/')));

		if (resolved == null)
			return null;

		return new File(resolved.getPath());
	}

}
