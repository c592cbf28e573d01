/*
 * Wraps one Git repository on disk for the rest of the program and offers static helpers that
 * locate, open and query repositories through JGit. To locate a repository, getAdminDir accepts a
 * .git directory, a .git file with a gitdir line, or a bare layout, and resolveAdminArea pairs
 * that admin directory with a work tree, checking that a linked worktree points back to its base.
 * Each instance resolves that pair once in its constructor, then builds a JGit Repository and
 * index cache on first use and keeps them until closeResources releases them. Most instance
 * methods require a resolved git directory. Lookups of refs, commits, trees, files and config wrap
 * JGit IOExceptions in NorteRexException, while find methods return null for what is absent.
 */
package norterex;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.errors.InvalidObjectIdException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.errors.NoWorkTreeException;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.AbbreviatedObjectId;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.BranchConfig;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.CoreConfig;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryState;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.eclipse.jgit.util.FS;
import org.eclipse.jgit.util.SystemReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitRepositoryHandle extends FileRepository2 {

	public static final Logger2 log = LoggerFactory.getLogger("norterex.repository");

	// Navigation with our internal classes with OS-independent paths
	public static final UnixPath GIT_DIR_NAME = UnixPath.fromString(".git");
	/**
	 * Looked up under the git directory, not the work tree, by hasLfsObjects.
	 */
	public static final UnixPath LFS_DIR_NAME = UnixPath.fromString("lfs");
	public static final UnixPath MODULES_DIR_NAME = UnixPath.fromString(".git/modules");

	/**
	 * Relative to the admin directory; loadDirCache joins it to the directory it is given.
	 */
	private static final UnixPath INDEX_FILE_NAME = UnixPath.fromString("index");

	/**
	 * first is the git directory and second the work tree; first is null when the constructor
	 * could not resolve an admin area, and second is null for bare layouts.
	 */
	private final RepositoryDirs adminArea;
	private final FS fs;
	/**
	 * Non-null only when the constructor found the directory RepoPaths reports; it is passed to
	 * ObjectResolver whenever commit info is built.
	 */
	private final GitSvnMetadataCodec lfsStore;

	/**
	 * Both fields are created on first use and cleared by closeResources, after which the next
	 * call builds fresh ones.
	 */
	private IndexCache dirCache;
	private Repository repository;

	/**
	 * Parses through the caller's walk, so the returned commit belongs to that walk; any
	 * IOException, a missing object included, is logged as a warning and gives null.
	 */
	@Nullable
	public static RevCommit findCommit(RevWalk walk, AnyObjectId commitId) {
		try {
			return walk.parseCommit(commitId);
		} catch (IOException e) {
			log.warn(e.getMessage());
			return null;
		}
	}

	/**
	 * Opens a reader just for the lookup and closes it afterwards; a missing object gives null,
	 * and other read errors are thrown as NorteRexException by the reader overload.
	 */
	@Nullable
	public static RevCommit findCommit(Repository repository, AnyObjectId commitId) {
		try (ObjectReader reader = repository.newObjectReader()) {
			return findCommit(reader, commitId);
		}
	}

	/**
	 * Looks the id up in the object database and returns the full id of the commit found. When no
	 * commit is found the input comes back unchanged, so the result does not prove that the commit
	 * exists.
	 */
	@NotNull
	public static TextSource2 canonicalCommitId(@NotNull TextSource2 commitId, @NotNull Repository repository) {
		RevCommit source;
		try (ObjectReader reader = repository.newObjectReader()) {
			source = findCommit(reader, ObjectIds.toObjectId(commitId));
		}
		if (source == null) {
			return commitId;
		} else {
			return ObjectIds.wrapId(source.toObjectId());
		}
	}

	/**
	 * Null-tolerant form of canonicalCommitId, used where a ref file may hold no id.
	 */
	@Nullable
	public static TextSource2 canonicalCommitIdOrNull(@Nullable TextSource2 commitId,
		@NotNull Repository repository) {
		if (commitId == null) {
			return null;
		}
		return canonicalCommitId(commitId, repository);
	}

	/**
	 * Uses a fresh RevWalk over the given reader, so parsed commits are not shared with other
	 * walks. Only MissingObjectException means not found; any other IOException is wrapped in
	 * NorteRexException and thrown unchecked through SneakyThrows.
	 */
	@Nullable
	@SneakyThrows
	public static RevCommit findCommit(ObjectReader reader, AnyObjectId commitId) {
		try (RevWalk walk = new RevWalk(reader)) {
			return walk.parseCommit(commitId);
		} catch (MissingObjectException e) {
			return null;
		} catch (IOException e) {
			throw new NorteRexException(e);
		}
	}

	/**
	 * Same lookup as findCommit, but a missing commit becomes a NorteRexException that names the
	 * id.
	 */
	@NotNull
	@SneakyThrows
	public static RevCommit requireCommit(ObjectReader reader, AnyObjectId commitId) throws IOException {
		RevCommit commit = findCommit(reader, commitId);
		if (commit == null) {
			throw new NorteRexException("Can't find commit '" + commitId + "'.");
		}
		return commit;
	}

	/**
	 * Opens and closes its own reader around the lookup.
	 */
	@NotNull
	@SneakyThrows
	public static RevCommit requireCommit(Repository repository, AnyObjectId commitId) {
		try (ObjectReader reader = repository.newObjectReader()) {
			return requireCommit(reader, commitId);
		}
	}

	/**
	 * Returns the git directory for the given Git repository.
	 *
	 * @param repositoryRoot Path to the repository root (workdir).
	 * @return Path to the Git repository.
	 */
	@Nullable
	public static File findAdminDir(File repositoryRoot) {
		// An absent admin area is reported as null rather than thrown; the reason reaches only the
		// debug log.
		try {
			return getAdminDir(repositoryRoot);
		} catch (NorteRexException e) {
			if (log.isDebugEnabled()) {
				log.debug("No admin directory at " + repositoryRoot + ": " + e.getMessage());
			}
			return null;
		}
	}

	/**
	 * Tries three layouts in order and returns the first match: a .git directory, a .git file
	 * naming a separate git directory, and the root itself as a bare git directory. When none
	 * matches it throws.
	 */
	@NotNull
	public static File getAdminDir(File repositoryRoot) throws NorteRexException {

		// Check for a .git directory inside repositoryRoot.
		File adminDir = new File(repositoryRoot, GIT_DIR_NAME.getPath());
		if (adminDir.isDirectory()) {
			if (log.isDebugEnabled()) {
				log.debug("Admin directory for " + repositoryRoot + " found at " + adminDir);
			}
			return adminDir;
		}

		// support for separated gitDir
		if (adminDir.isFile()) {
			if (log.isDebugEnabled()) {
				log.debug(".git file found for " + repositoryRoot + " found at " + adminDir);
			}
			File newAdminDir = readGitFileTarget(adminDir);
			if (log.isDebugEnabled()) {
				log.debug(".git file points to " + newAdminDir);
			}
			// A .git file that can't be read or has no usable gitdir line falls through to the
			// bare-layout check instead of failing.
			if (newAdminDir != null) {
				return newAdminDir;
			}
		}

		// Check if repositoryRoot itself is the git directory.
		boolean isBare = !repositoryRoot.getName().equals(GIT_DIR_NAME.getName());
		if (isBare && new File(repositoryRoot, "refs").isDirectory()
			&& new File(repositoryRoot, "objects").isDirectory()) {
			if (log.isDebugEnabled()) {
				log.debug("Admin directory for " + repositoryRoot + " found at " + repositoryRoot);
			}
			return repositoryRoot;
		}

		throw new NorteRexException("Admin area for repository at '" + repositoryRoot + "' does not exist.");
	}

	/**
	 * Gives the directory holding shared data such as config: for a linked worktree that is the
	 * directory named in commondir, otherwise the admin directory itself. The trimmed commondir
	 * text, for example ../.. under .git/worktrees/w, is joined onto adminDir without
	 * normalization, and a read error falls back to adminDir.
	 */
	@NotNull
	public static File getCommonDir(File adminDir) {
		try {
			// A linked worktree names the common dir in its "commondir" file, relative to itself.
			File commonDirFile = new File(adminDir, "commondir");
			File commonDir = commonDirFile.isFile()
				? new File(adminDir, new String(Files.readAllBytes(commonDirFile.toPath()), StandardCharsets.UTF_8).trim())
				: null;
			return commonDir == null ? adminDir : commonDir;
		} catch (IOException e) {
			return adminDir;
		}
	}

	/**
	 * Resolves the admin area and work tree first, so the FileRepository is built from the same
	 * pair that isRepository checks; the caller owns the result and must close it.
	 */
	@NotNull
	public static FileRepository open(@NotNull File repositoryRoot, @NotNull FS fs) throws IOException, NorteRexException {
		RepositoryDirs area = resolveAdminArea(repositoryRoot, fs);
		return buildRepository(area, fs);
	}

	/**
	 * Any failure to resolve or open counts as not a repository and is logged only at debug level.
	 */
	public static boolean isRepository(File repositoryRoot, FS fs) {
		try {
			RepositoryDirs adminDirs = resolveAdminArea(repositoryRoot, fs);
			return isValidRepository(adminDirs, fs);
		} catch (IOException | NorteRexException e) {
			if (log.isDebugEnabled()) {
				log.debug(e.getMessage(), e);
			}
			return false;
		}
	}

	/**
	 * Whether the directory is a Git repository, checked with the file system of the given Git
	 * executable.
	 */
	public static boolean isGitRepository(File directory, @Nullable File executable) {
		return isRepository(directory, GitExecutable.createFs(executable));
	}

	/**
	 * Also requires a .git entry, file or directory, under the root, which rules out bare layouts
	 * and roots that are themselves the git directory.
	 */
	public static boolean isRepositoryRoot(File repositoryRoot, FS fs) {
		return isRepository(repositoryRoot, fs) && new File(repositoryRoot, GIT_DIR_NAME.getName()).exists();
	}

	/**
	 * Null gives false; otherwise only the directory itself is checked, without walking up.
	 */
	public static boolean isRepositoryDir(File directory, FS fs) {
		if (directory == null) {
			return false;
		}
		return isRepository(directory, fs, false);
	}

	/**
	 * Checks if the given directory could be a git repository.
	 *
	 * The check does not include accessing the repository. Corrupted repositories are ignored.
	 *
	 * @param dir The directory to check.
	 * @return true if the directory is a git repository, false otherwise.
	 */
	public static boolean looksLikeRepository(File dir) {
		if (dir == null) {
			return false;
		}
		// .git directory in non-bare repositories
		if (new File(dir, ".git/config").isFile()) {
			return true;
		}
		// .git file pointing to a separate git directory
		if ((new File(dir, ".git")).isFile()) {
			return true;
		}
		return false;
	}

	/**
	 * Walks up from the normalized directory, one parent per recursive call, and returns the first
	 * directory that passes isRepository, which may also be a bare git directory. Reaching the
	 * file-system root gives null, and the recursion depth equals the number of path segments.
	 */
	@Nullable
	public static File findWorkingTree(@NotNull File dir, @NotNull FS fs) {

		if (log.isDebugEnabled()) {
			log.debug("Trying to find working tree at " + dir);
		}

		dir = PathUtils2.normalizeFile(dir);

		if (isRepository(dir, fs)) {
			return dir;
		}

		File parent = dir.getParentFile();
		if (parent == null) {
			return null;
		}
		return findWorkingTree(parent, fs);
	}

	/**
	 * Lists the repositories that contain the one holding dir, outermost first, leaving out that
	 * innermost one. Example: with repositories at /a and /a/b and dir /a/b/c, the start is /a/b;
	 * the search from /a finds /a, giving [/a], and the search from / finds nothing, which ends
	 * the loop.
	 */
	@NotNull
	public static List<File> findEnclosingRepositories(@NotNull File dir, @NotNull FS fs) {
		File current = findWorkingTree(dir, fs);
		if (current == null) {
			return Collections.emptyList();
		}

		List<File> list = new ArrayList<>();

		for (;;) {
			File parent = current.getParentFile();
			if (parent == null) {
				break;
			}

			// Guards the loop: if a parent normalized to the same directory, the search would
			// repeat forever.
			Assertions.check(!PathUtils2.normalizeFile(parent).equals(PathUtils2.normalizeFile(current)));

			File enclosing = findWorkingTree(parent, fs);
			if (enclosing == null) {
				break;
			}

			current = enclosing;
			// Inserting at index 0 keeps outer repositories before inner ones.
			list.add(0, enclosing);
		}

		return list;
	}

	/**
	 * Null unless the enclosing repository also has a .git entry under its root.
	 */
	@Nullable
	public static File findRepositoryRoot(@NotNull File dir, @NotNull FS fs) {
		File root = findWorkingTree(dir, fs);
		return root != null && isRepositoryRoot(root, fs) ? root : null;
	}

	/**
	 * Tries to find a Git repository at the given path.
	 *
	 * @param dir The path where to search for a repository.
	 * @param searchUpwards If false, looks for a repository at the given path only. If true, walks up the path looking
	 *           for a repository entrance.
	 * @param fs The filesystem to use.
	 * @return true if a git repository was found, false otherwise.
	 */
	public static boolean isRepository(@NotNull File dir, @NotNull FS fs, boolean searchUpwards) {
		if (log.isDebugEnabled()) {
			log.debug("Checking repository at " + dir + " (searchUpwards=" + searchUpwards + ";fs=" + fs + ")");
		}

		if (searchUpwards) {
			return findWorkingTree(dir, fs) != null;
		} else {
			return isRepository(dir, fs);
		}
	}

	/**
	 * Walks the given trees level by level, entering only the subtrees the PathFilter lets
	 * through, and stops when the filter reports that the exact path matched. The returned walk is
	 * positioned on that entry for all trees at once, with index 0 for the first tree; an absent
	 * path gives null.
	 */
	public static TreeWalk findPathInTrees(Repository repository, UnixPath path, AnyObjectId... trees) throws IOException {
		try (ObjectReader reader = repository.newObjectReader()) {
			TreeWalk treeWalk = new TreeWalk(reader);
			// Tree paths carry no leading slash, so one is removed before the filter is built.
			PathFilter filter = PathFilter.create(path.withoutLeadingSlash());
			treeWalk.setFilter(filter);
			treeWalk.reset(trees);
			// Non-recursive, so a directory path can be matched as a subtree entry before it is
			// entered.
			treeWalk.setRecursive(false);
			while (treeWalk.next()) {
				if (filter.isDone(treeWalk)) {
					return treeWalk;
				}
				if (treeWalk.isSubtree()) {
					treeWalk.enterSubtree();
				}
			}
			return null;
		}
	}

	/**
	 * Resolves a path that may be relative against the given base folder.
	 * <p>
	 * Absolute paths are returned unchanged, relative ones are normalized.
	 *
	 * @param baseFolder reference directory for relative paths
	 * @param absoluteOrRelativeChild File path that might be relative to baseFolder
	 * @return the resolved path to the child
	 * @throws IOException Thrown for IO errors.
	 */
	public static File resolveFile(File baseFolder, String absoluteOrRelativeChild) throws IOException {
		// Example: base /r/.git/worktrees/w with child ../.. gives /r/.git after normalization; an
		// absolute child is returned without normalization.
		File candidate = new File(absoluteOrRelativeChild);
		if (candidate.isAbsolute()) {
			return candidate;
		} else {
			try {
				return new File(baseFolder, absoluteOrRelativeChild).toPath().normalize().toFile();
			} catch (InvalidPathException e) {
				throw new IOException(e);
			}
		}
	}

	/**
	 * repositoryDir is the admin directory; the index file inside it is opened through IndexCache.
	 */
	@NotNull
	public static IndexCache loadDirCache(File repositoryDir, FS fs) {
		File index = new File(repositoryDir, INDEX_FILE_NAME.getPath());
		return IndexCache.open(index, fs);
	}

	/**
	 * Creates a new commit.
	 *
	 * @param treeId The root tree commit
	 * @param parents The id of the parent commits (in case of a merge)
	 * @param author The author of the commit, may be null
	 * @param committer The committer of the commit, may be null
	 * @param message The commit message as set by the user
	 * @param repo The repository of the commit
	 * @return The id of the new commit
	 */
	public static TextSource2 createCommit(@NotNull TextSource2 treeId,
		@NotNull List<TextSource2> parents,
		@Nullable PersonInfo author,
		@Nullable PersonInfo committer,
		@NotNull String message,
		@NotNull GitRepositoryHandle repo) throws NorteRexException {
		// Parent order is kept, so the first entry becomes the first parent. The inserter is
		// closed on every path once it has been created.
		ObjectInserter inserter;

		try {
			inserter = repo.getRepository().newObjectInserter();
		} catch (IllegalArgumentException e) {
			throw new NorteRexException(e);
		}
		CommitBuilder commit = new CommitBuilder();
		commit.setTreeId(ObjectIds.toObjectId(treeId));

		List<ObjectId> parentIds = new ArrayList<>();
		for (TextSource2 parent : parents) {
			parentIds.add(ObjectIds.toObjectId(parent));
		}
		commit.setParentIds(parentIds.toArray(new ObjectId[0]));

		// Author and committer are left unset on the builder when null.
		if (author != null) {
			commit.setAuthor(author.toPersonIdent());
		}
		if (committer != null) {
			commit.setCommitter(committer.toPersonIdent());
		}

		commit.setMessage(message);

		try {
			ObjectId commitId = inserter.insert(commit);
			// Flushing before the id is returned makes the inserted commit readable through the
			// repository.
			inserter.flush();
			return ObjectIds.wrapId(commitId);
		} catch (IOException e) {
			throw new NorteRexException(e);
		} finally {
			inserter.close();
		}
	}

	/**
	 * A missing file is an IOException here, so resolveAdminArea fails when a worktree lacks its
	 * gitdir file. The content is decoded as UTF-8 and trimmed of surrounding whitespace and
	 * newlines.
	 */
	private static String readTrimmedFile(File file) throws IOException {
		if (!file.isFile()) {
			throw new IOException("File '" + file + "' does not exist.");
		}
		return new String(FileUtils2.readFileBytes(file), StandardCharsets.UTF_8).trim();
	}

	/**
	 * Reads only the first line of a .git file and expects a gitdir: prefix; for example, gitdir:
	 * ../repo.git in /w/.git resolves to /repo.git. Empty files, other prefixes, blank targets and
	 * read errors all give null.
	 */
	@Nullable
	private static File readGitFileTarget(File gitFile) {
		try {
			if (!gitFile.isFile()) {
				return null;
			}
			try (BufferedReader reader = new BufferedReader(new FileReader(gitFile))) {
				String line = reader.readLine();
				if (line == null) {
					return null;
				}
				if (!line.startsWith("gitdir:")) {
					return null;
				}
				String path = TextUtils.trimToNull(line.substring("gitdir:".length()));
				if (path == null) {
					return null;
				}
				return resolveFile(gitFile.getParentFile(), path);
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * A work tree, if given, must exist as a directory. A temporary repository is then built and
	 * closed just to see whether its object database exists, and an IOException gives false.
	 */
	private static boolean isValidRepository(@NotNull RepositoryDirs repositoryDirs, @NotNull FS fs) {
		try {
			if (repositoryDirs.second != null && !repositoryDirs.second.isDirectory()) {
				return false;
			}
			try (Repository repository = buildRepository(repositoryDirs, fs)) {
				boolean exists = repository.getObjectDatabase().exists();
				if (!exists) {
					log.debug("objectdb does not exist.");
				}
				return exists;
			}
		} catch (IOException e) {
			log.debug(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Checks if the given directory contains a bare repository.
	 *
	 * @param dir The directory to check.
	 * @param fs The filesystem to use.
	 * @return true if the directory is a bare repository, false otherwise.
	 */
	private static boolean isBareRepository(@NotNull File dir, @NotNull FS fs) {
		// Lets FileRepositoryBuilder.setup fill in its settings from the git directory alone, then
		// reports the bare flag; setup errors give false.
		try {
			FileRepositoryBuilder builder = new FileRepositoryBuilder();
			builder.setGitDir(dir);
			builder.setFS(fs);
			FileRepositoryBuilder repo = builder.setup();
			return repo.isBare();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * A null work tree leaves the builder to decide it during setup; the caller owns the returned
	 * repository.
	 */
	@NotNull
	private static FileRepository buildRepository(@NotNull RepositoryDirs repositoryDirs, @NotNull FS fs) throws IOException {
		FileRepositoryBuilder builder = new FileRepositoryBuilder();
		builder.setFS(fs);
		builder.setGitDir(repositoryDirs.first);
		builder.setWorkTree(repositoryDirs.second);
		return new FileRepository(builder.setup());
	}

	/**
	 * Determines the git directory of the given repository.
	 *
	 * @param baseDir The repository base directory.
	 * @param fs The file system used.
	 * @return A {@link RepositoryDirs} object containing the two paths objects pointing to (gitDir, workDir).
	 * @throws IOException Thrown for IO errors.
	 * @throws NorteRexException Thrown if the repository is invalid.
	 */
	private static RepositoryDirs resolveAdminArea(@NotNull File baseDir, @NotNull FS fs) throws IOException, NorteRexException {
		File adminDir = getAdminDir(baseDir);

		// handle gitdir redirection (worktrees)
		File commondir = new File(adminDir, "commondir");
		// A commondir file marks the admin area of a linked worktree. Its gitdir file names the
		// worktree's .git entry, resolved against the parent of the common dir, and the parent of
		// that entry must be baseDir. Example: baseDir /w, admin /r/.git/worktrees/w, commondir
		// ../.. gives /r/.git, and gitdir /w/.git gives /w, which matches.
		if (commondir.isFile()) {
			File newAdminDir = resolveFile(adminDir, readTrimmedFile(commondir));
			String gitDirName = readTrimmedFile(new File(adminDir, "gitdir"));
			// A gitdir of exactly .git skips the back-link check.
			if (!".git".equals(gitDirName)) {
				File newWorkingDir = resolveFile(newAdminDir.getParentFile(), gitDirName).getParentFile();
				// Compares both the given and the canonical form of baseDir, so a path reached
				// through a symlink still matches.
				if (!Objects.equals(baseDir, newWorkingDir)
					&& !Objects.equals(baseDir.getCanonicalFile(), newWorkingDir)) {
					log.error("Actual working tree root: " + newWorkingDir);
					throw new NorteRexException("gitDir for " + adminDir + " does not point back to " + baseDir);
				}
			}
			// The worktree's own admin directory stays the git directory here, not the common one.
			return new RepositoryDirs(adminDir, baseDir);
		} else {
			// There is no work tree when the base is the admin directory itself or when the git
			// directory is configured bare.
			File possibleWorkDir = Objects.equals(baseDir, adminDir) || isBareRepository(adminDir, fs) ? null : baseDir;
			return new RepositoryDirs(adminDir, possibleWorkDir);
		}
	}

	/**
	 * True when a full check finds a bisect, cherry-pick, merge, rebase or revert in progress, or
	 * when index.lock or HEAD.lock exists in the admin directory. The resolved states and the
	 * other rebase states are not in the list. A missing admin area or a read error gives false
	 * after a warning.
	 */
	public static boolean hasUnfinishedOperation(File repositoryRoot, boolean fullCheck, FS fs) {
		try {
			File gitDir = getAdminDir(repositoryRoot);
			if (fullCheck) {
				// The repository is opened only for a full check, because reading the state needs
				// one; the lock-file test runs in both modes.
				FileRepository repo = open(repositoryRoot, fs);
				final RepositoryState state = repo.getRepositoryState();
				repo.close();
				if (state == RepositoryState.BISECTING || state == RepositoryState.CHERRY_PICKING
					|| state == RepositoryState.MERGING || state == RepositoryState.REBASING
					|| state == RepositoryState.REBASING_INTERACTIVE
					|| state == RepositoryState.REVERTING) {
					return true;
				}
			}

			File indexLock = new File(gitDir, "index.lock");
			File headLock = new File(gitDir, "HEAD.lock");
			return indexLock.isFile() || headLock.isFile();
		} catch (NorteRexException e) {
			log.warn(e.getMessage());
			return false;
		} catch (IOException e) {
			log.warn(e.getMessage());
			return false;
		}
	}

	/**
	 * Builds a config chain whose lookups fall back from the repository file to the user, system
	 * and JGit config. The repository file is read from the common dir, so linked worktrees read
	 * the main repository's config. Without a root, or when no enclosing repository is found, only
	 * the global chain is returned. Synchronized so that concurrent callers load the files one at
	 * a time.
	 */
	@NotNull
	@SneakyThrows
	public static synchronized StoredConfig getRepositoryConfig(@Nullable File repositoryRoot, @NotNull FS fs) {
		try {
			FileBasedConfig globalConfig = loadGlobalConfig(fs);
			// repositoryRoot may be any directory inside a repository; findWorkingTree walks up to
			// its root.
			File root = repositoryRoot != null ? findWorkingTree(repositoryRoot, fs) : null;
			if (root != null) {
				File gitDir = getAdminDir(root);
				FileBasedConfig repoConfig = new FileBasedConfig(globalConfig,
					new File(getCommonDir(gitDir), "config"),
					fs);
				repoConfig.load();
				return repoConfig;
			}
			return globalConfig;
		} catch (IOException | ConfigInvalidException e) {
			throw new NorteRexException(e);
		}
	}

	/**
	 * Reads the stored config again from its file, so that its values are the current ones.
	 */
	@NotNull
	public static StoredConfig resolveConfig(@NotNull StoredConfig config) throws NorteRexException {
		try {
			config.load();
			return config;
		} catch (IOException | ConfigInvalidException e) {
			throw new NorteRexException(e);
		}
	}

	/**
	 * Each file is opened with the previous one as its base and loaded in order: JGit, then
	 * system, then user. A key set in the user file therefore hides the same key in the system
	 * file, and the returned user config reaches the other two through its base.
	 */
	@NotNull
	public static FileBasedConfig loadGlobalConfig(FS fs) throws IOException, ConfigInvalidException {
		final FileBasedConfig homeConfig = SystemReader.getInstance().openJGitConfig(null, fs);
		homeConfig.load();
		FileBasedConfig systemConfig = SystemReader.getInstance().openSystemConfig(homeConfig, fs);
		systemConfig.load();
		final FileBasedConfig userConfig = SystemReader.getInstance().openUserConfig(systemConfig, fs);
		userConfig.load();
		return userConfig;
	}

	/**
	 * Null when the path or its object is absent. A submodule entry (gitlink) has no blob in this
	 * repository, so the stream holds the recorded commit id as hex text; other entries stream the
	 * object content, which the caller must close.
	 */
	@Nullable
	public static InputStream openFileStream(@NotNull UnixPath file, @NotNull TextSource2 commit, @NotNull Repository repository) {
		TreeWalk treeWalk = findPathWalk(file, commit, repository);
		if (treeWalk == null) {
			return null;
		}

		ObjectId objectId = treeWalk.getObjectId(0);
		if (objectId == null) {
			return null;
		}
		if (FileMode.GITLINK.equals(treeWalk.getFileMode(0))) {
			return new ByteArrayInputStream(objectId.name().getBytes());
		}
		return openObjectStream(repository, objectId);
	}

	/**
	 * Looks the path up in the tree of the given commit id; IOExceptions surface as
	 * NorteRexException.
	 */
	@SneakyThrows
	public static TreeWalk findPathWalk(UnixPath file, @NotNull TextSource2 commit, Repository repository) {
		try {
			return findPathInTrees(repository, file, ObjectIds.toObjectId(commit));
		} catch (IOException e) {
			throw new NorteRexException(e);
		}
	}

	/**
	 * Read failures are wrapped in NorteRexException; the caller owns the stream and must close
	 * it.
	 */
	@NotNull
	@SneakyThrows
	public static InputStream openObjectStream(Repository repository, ObjectId objectId) {
		try {
			ObjectLoader loader = repository.open(objectId);
			if (loader == null) {
				throw new NorteRexException("blob " + objectId + "found but could not be loaded");
			}
			return loader.openStream();
		} catch (IOException e) {
			throw new NorteRexException(e);
		}
	}

	/**
	 * Small objects already held by the loader are returned from its cache; larger ones are read
	 * through a stream.
	 */
	@NotNull
	@SneakyThrows
	public static byte[] readObjectBytes(Repository repository, ObjectId objectId) {
		try {
			ObjectLoader loader = repository.open(objectId);
			if (loader == null) {
				throw new NorteRexException("blob " + objectId + "found but could not be loaded");
			}
			if (loader instanceof ObjectLoader.SmallObject) {
				return ((ObjectLoader.SmallObject) loader).getCachedBytes();
			}
			return FileUtils2.readAllBytes(loader.openStream());
		} catch (IOException e) {
			throw new NorteRexException(e);
		}
	}

	/**
	 * Returns the commit id stored in a ref file.
	 *
	 * @param refFile The file containing the ref.
	 * @return The id stored in the file, or null if the refFile does not
	 *           exist or is empty.
	 */
	@Nullable
	@SneakyThrows
	public static TextSource2 readRefFile(@NotNull File refFile) {
		if (!refFile.isFile()) {
			return null;
		} else {
			// Only the first line is used, trimmed; an id that does not parse is reported together
			// with the file's absolute path.
			try (BufferedReader reader = new BufferedReader(new FileReader(refFile))) {
				String line = reader.readLine();
				if (line == null) {
					return null;
				} else {
					try {
						if (false) throw (NorteRexException) null;
						return ObjectIds.parseSha(line.trim());
					} catch (NorteRexException e) {
						throw new NorteRexException(refFile.getAbsolutePath() + " contains invalid SHA.");
					}
				}
			} catch (IOException e) {
				throw new NorteRexException(e);
			}
		}
	}

	/**
	 * A missing or empty file gives null; an id that names no commit is returned as read.
	 */
	@Nullable
	public static TextSource2 resolveRefFile(@NotNull File file, @NotNull Repository repository) {
		TextSource2 commitId = readRefFile(file);
		return canonicalCommitIdOrNull(commitId, repository);
	}

	/**
	 * Both true and input count, since each converts line endings on the way into the repository;
	 * an unset value defaults to false.
	 */
	public static boolean isAutoCrlf(Repository repository) {
		CoreConfig.AutoCRLF autoCrlf = getEnumConfig(repository, "core", "autocrlf", CoreConfig.AutoCRLF.FALSE);
		return autoCrlf == CoreConfig.AutoCRLF.TRUE || autoCrlf == CoreConfig.AutoCRLF.INPUT;
	}

	/**
	 * NUL characters in the section or name are rejected up front. If the lookup fails with
	 * IllegalArgumentException, the result is false rather than defaultValue.
	 */
	public static boolean getBooleanConfig(@NotNull Repository repository, @NotNull String section,
		@NotNull String name, boolean defaultValue) {
		Assertions.check(!section.contains("\0"));
		Assertions.check(!name.contains("\0"));
		try {
			Config config = getStoredConfig(repository);
			return config.getBoolean(section, name, defaultValue);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * Reads an enum from section.name with no subsection. An IllegalArgumentException from the
	 * lookup, such as a value matching no constant, gives defaultValue.
	 */
	public static <T extends Enum<?>> T getEnumConfig(@NotNull Repository repository, @NotNull String section,
		@NotNull String name, T defaultValue) {
		Assertions.check(!section.contains("\0"));
		Assertions.check(!name.contains("\0"));
		try {
			Config config = getStoredConfig(repository);
			return config.getEnum(section, null, name, defaultValue);
		} catch (IllegalArgumentException e) {
			return defaultValue;
		}
	}

	/**
	 * Fails with NorteRexException unless the handle has a git directory and an object database,
	 * before any walker is built.
	 */
	public static GraphWalker createContext(GitRepositoryHandle repo) {
		repo.requireValid();
		return createContextFor(repo.getRepository());
	}

	/**
	 * Graph data is cached per repository directory through the registry, so walkers for the same
	 * repository share it; shallow commits are read from this repository.
	 */
	public static GraphWalker createContextFor(Repository repository) {
		CommitGraphCache manager = NodeCacheRegistry.getInstance().getCache(repository.getDirectory());
		return new GraphWalker(manager, ShallowCommitSet.fromRepository(new GitRepository2(repository)));
	}

	/**
	 * A directory without a resolvable admin area still yields a handle, with a null git directory
	 * and the given work tree. hasGitDir then reports false, and the methods that check
	 * adminArea.first fail. The JGit Repository is not opened here.
	 */
	GitRepositoryHandle(@NotNull File workTree, @NotNull RepositoryManager gitRepoRegistry, @NotNull
	FS fs) {
		super(workTree, gitRepoRegistry);
		RepositoryDirs details;
		try {
			details = resolveAdminArea(workTree, fs);
		} catch (IOException | NorteRexException e) {
			if (log.isDebugEnabled()) {
				log.debug("No admin directory at " + workTree + ": " + e.getMessage());
			}
			details = new RepositoryDirs(null, workTree);
		}
		this.adminArea = details;
		this.fs = fs;
		lfsStore = RepoPaths.forWorkTree(workTree).getSvnDir().isDirectory() ? new GitSvnMetadataCodec() : null;
	}

	/**
	 * Releases the cached repository and index. Both fields are cleared even if close throws, so
	 * the next getRepository or getIndex call builds new ones. Synchronized together with
	 * getRepository.
	 */
	synchronized void closeResources() {
		if (repository != null) {
			try {
				repository.close();
			} catch (RuntimeException e) {
				log.error("Failed to closed repository", e);
			}
			repository = null;
		}
		if (dirCache != null) {
			dirCache.invalidate();
			dirCache = null;
		}
	}

	public final boolean hasGitDir() {
		return adminArea.first != null;
	}

	/**
	 * Builds and closes a temporary repository on every call, so the answer reflects the disk at
	 * call time.
	 */
	public boolean isValid() {
		return adminArea.first != null && isValidRepository(adminArea, fs);
	}

	/**
	 * Fails when no admin area was resolved, rather than returning null.
	 */
	@NotNull
	public final File getGitDir() {
		return NullChecks.checkNotNull(adminArea.first);
	}

	/**
	 * Fails for bare layouts and for handles without a work tree; call hasWorkTree first.
	 */
	@NotNull
	public final File getWorkTree() {
		return NullChecks.checkNotNull(adminArea.second);
	}

	/**
	 * The .gitattributes file at the top of the work tree, or null when there is none.
	 */
	@Nullable
	public File getAttributesFile() {
		File file = new File(getWorkTree(), Constants.DOT_GIT_ATTRIBUTES);
		return file.isFile() ? file : null;
	}

	@NotNull
	public FS getFs() {
		return fs;
	}

	/**
	 * Before the exception is thrown, the debug log receives a stack trace showing the caller.
	 */
	@SneakyThrows
	public void requireValid() {
		if (!isValid()) {
			if (log.isDebugEnabled()) {
				log.debug("Repository '" + getDirectory() + "' is not valid.", new Exception());
			}
			throw new NorteRexException("Repository '" + getDirectory() + "' is not valid.");
		}
	}

	/**
	 * Loads the index lazily from the git directory. For a bare repository the field stays null,
	 * so the bare check repeats on each call and null is returned. forceReload calls discard on
	 * the cached index before returning it.
	 */
	@Nullable
	public IndexCache getIndex(boolean forceReload) {
		Assertions.checkNotNull(adminArea.first);

		if (dirCache == null) {
			if (getRepository().isBare()) {
				dirCache = null;
			} else {
				dirCache = loadDirCache(adminArea.first, fs);
			}
		}

		if (forceReload && dirCache != null) {
			dirCache.discard();
		}

		return dirCache;
	}

	/**
	 * Builds the repository on the first call and keeps it until closeResources; synchronized so
	 * that concurrent callers share one instance. Build errors come out as NorteRexException.
	 */
	@NotNull
	@SneakyThrows
	public synchronized Repository getRepository() {
		Assertions.checkNotNull(adminArea.first);
		try {
			if (repository == null) {
				repository = buildRepository(adminArea, fs);
			}
			return repository;
		} catch (IllegalArgumentException | IOException e) {
			throw new NorteRexException(e);
		}
	}

	@Nullable
	public GitSvnMetadataCodec getLfsStore() {
		return lfsStore;
	}

	/**
	 * Counts both an open merge and one whose conflicts are resolved but not yet committed.
	 */
	public boolean isMerging() {
		Assertions.checkNotNull(adminArea.first);
		final RepositoryState state = getRepository().getRepositoryState();
		return state == RepositoryState.MERGING || state == RepositoryState.MERGING_RESOLVED;
	}

	/**
	 * Covers all four JGit rebase states, unlike hasUnfinishedOperation.
	 */
	public boolean isRebasing() {
		Assertions.checkNotNull(adminArea.first);
		final RepositoryState state = getRepository().getRepositoryState();
		return state == RepositoryState.REBASING || state == RepositoryState.REBASING_INTERACTIVE
			|| state == RepositoryState.REBASING_MERGE || state == RepositoryState.REBASING_REBASING;
	}

	/**
	 * Includes the resolved state, as isMerging does.
	 */
	public boolean isCherryPicking() {
		Assertions.checkNotNull(adminArea.first);
		final RepositoryState state = getRepository().getRepositoryState();
		return state == RepositoryState.CHERRY_PICKING || state == RepositoryState.CHERRY_PICKING_RESOLVED;
	}

	/**
	 * Includes the resolved state, as isMerging does.
	 */
	public boolean isReverting() {
		Assertions.checkNotNull(adminArea.first);
		final RepositoryState state = getRepository().getRepositoryState();
		return state == RepositoryState.REVERTING || state == RepositoryState.REVERTING_RESOLVED;
	}

	/**
	 * Bisecting has a single repository state.
	 */
	public boolean isBisecting() {
		Assertions.checkNotNull(adminArea.first);
		final RepositoryState state = getRepository().getRepositoryState();
		return state == RepositoryState.BISECTING;
	}

	/**
	 * Refs can be listed only from a repository that opens; then every ref tip may serve as a
	 * candidate, as pushing with all refs requires.
	 */
	public boolean supportsAllRefs() {
		return isValid();
	}

	/**
	 * The objects all refs point to, each once, in ref name order. With peelTags an annotated
	 * tag counts with the object it tags rather than the tag object itself.
	 */
	@NotNull
	public List<TextSource2> getAllRefObjects(boolean peelTags) throws NorteRexException {
		Assertions.checkNotNull(adminArea.first);

		Repository repository = getRepository();
		// The LinkedHashSet drops duplicate ids, such as two branches on one commit, and keeps the
		// order in which ids were first seen.
		Set<TextSource2> ids = new LinkedHashSet<>();
		try {
			for (Ref ref : repository.getRefDatabase().getRefs()) {
				ObjectId id = ref.getObjectId();
				if (peelTags) {
					Ref peeled = repository.getRefDatabase().peel(ref);
					// Refs that are not annotated tags have no peeled id and keep their own.
					if (peeled.getPeeledObjectId() != null) {
						id = peeled.getPeeledObjectId();
					}
				}
				// Refs without an object id, such as a symbolic ref to an unborn branch, are
				// skipped.
				if (id != null) {
					ids.add(ObjectIds.wrapId(id));
				}
			}
		} catch (IOException e) {
			throw new NorteRexException(e);
		}
		return new ArrayList<>(ids);
	}

	/**
	 * A bare repository has no index, so index-based checks (such as LFS lockable files) do not
	 * apply to it.
	 */
	public boolean isIndexSupported() {
		return !isBare();
	}

	/**
	 * True when the Git directory cannot be written, for example on a read-only mount; then
	 * nothing that writes the index may run.
	 */
	public boolean isReadOnly() {
		File gitDir = adminArea.first;
		// A handle without a git directory also counts as read-only.
		return gitDir == null || !gitDir.canWrite();
	}

	/**
	 * The upstream configured for the checked-out branch (branch.&lt;name&gt;.remote and merge), or
	 * null when HEAD is detached or no upstream is set. fullName gives e.g.
	 * "refs/remotes/origin/main", otherwise the short form "origin/main".
	 */
	@Nullable
	public String getUpstreamName(boolean fullName) {
		// Gives null when HEAD is not on a branch. The branch's short name selects its config
		// section, and getTrackingBranch builds a remote-tracking ref name from the remote and
		// merge entries, or gives null when they are missing.
		BranchName head = getHeadRef();
		if (head == null) {
			return null;
		}

		String tracking = new BranchConfig(getConfig(), Repository.shortenRefName(head.getPath())).getTrackingBranch();
		if (tracking == null) {
			return null;
		}
		return fullName ? tracking : Repository.shortenRefName(tracking);
	}

	/**
	 * Looks for the lfs directory inside the git directory, not the work tree; without a git
	 * directory the result is false.
	 */
	public boolean hasLfsObjects() {
		File gitDir = adminArea.first;
		return gitDir != null && new File(gitDir, LFS_DIR_NAME.withoutLeadingSlash()).isDirectory();
	}

	/**
	 * Uses a temporary repository, separate from the cached one, and closes it. A resolvable HEAD
	 * means not empty; otherwise the repository counts as empty only when it has no refs at all,
	 * so an unborn HEAD beside other branches is not empty. Read errors give false.
	 */
	public boolean isEmpty() {
		Assertions.checkNotNull(adminArea.first);

		try (Repository repository = buildRepository(adminArea, fs)) {
			ObjectId head = repository.resolve("HEAD");
			if (head != null) {
				return false;
			}

			return repository.getAllRefs().size() == 0;
		} catch (IOException e) {
			log.debug(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * The branch part of getHeadRevision; null whenever that is null.
	 */
	@Nullable
	public BranchName getHeadRef() {
		Assertions.checkNotNull(adminArea.first);
		CommitRefProvider revision = getHeadRevision();
		return revision != null ? revision.getRef() : null;
	}

	/**
	 * Pairs the current branch with the commit it resolves to; gives null when there is no current
	 * branch or the branch resolves to no commit.
	 */
	@Nullable
	public CommitRefProvider getHeadRevision() {
		Assertions.checkNotNull(adminArea.first);
		BranchName ref = RefSource.currentBranch(getRepository());
		if (ref == null) {
			return null;
		}
		TextSource2 sha = resolve(ref);
		if (sha == null) {
			return null;
		}

		return new RefTarget(sha, ref);
	}

	/**
	 * Null when the file is absent. The file is read as UTF-8 and its lines are joined with \n, so
	 * CRLF endings become \n and the final newline is dropped.
	 */
	@Nullable
	@SneakyThrows
	public String readMergeMsg() {
		Assertions.checkNotNull(adminArea.first);
		File mergeMsg = new File(adminArea.first, "MERGE_MSG");
		if (!mergeMsg.isFile()) {
			return null;
		}

		StringBuilder buf = new StringBuilder();
		try {
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(mergeMsg), StandardCharsets.UTF_8))) {
				String line = reader.readLine();
				while (line != null) {
					if (buf.length() > 0) {
						buf.append("\n");
					}
					buf.append(line);
					line = reader.readLine();
				}
			}
		} catch (IOException e) {
			throw new NorteRexException(e);
		}

		if (buf.length() > 0 && buf.charAt(buf.length() - 1) == '\n') {
			buf.setLength(buf.length() - 1);
		}
		return buf.toString();
	}

	/**
	 * Null deletes the file and ignores whether the delete succeeded. Otherwise the file is
	 * overwritten as UTF-8, and println adds the platform line separator after the message.
	 */
	public void writeMergeMsg(@Nullable String message) throws NorteRexException {
		Assertions.checkNotNull(adminArea.first);
		File mergeMsg = new File(adminArea.first, "MERGE_MSG");
		if (message == null) {
			mergeMsg.delete();
			return;
		}

		try (PrintWriter writer = new PrintWriter(
			new OutputStreamWriter(new FileOutputStream(mergeMsg), StandardCharsets.UTF_8))) {
			writer.println(message);
		} catch (IOException e) {
			throw new NorteRexException(e);
		}
	}

	/**
	 * Reads MERGE_HEAD through JGit and canonicalizes each id; with includeOrig, ORIG_HEAD goes
	 * first when it exists. No MERGE_HEAD, no work tree or an unparseable id all give an empty
	 * list, the last with a warning.
	 */
	@NotNull
	@SneakyThrows
	public List<TextSource2> getMergeHeads(boolean includeOrig) {
		Assertions.checkNotNull(adminArea.first);

		List<TextSource2> heads = new ArrayList<>();
		try {
			Repository repository = getRepository();
			List<ObjectId> mergeHeads = repository.readMergeHeads();
			if (mergeHeads == null) {
				return heads;
			}
			for (ObjectId id : mergeHeads) {
				heads.add(canonicalCommitId(ObjectIds.wrapAnyId(id), repository));
			}

			if (includeOrig) {
				ObjectId origHead = repository.readOrigHead();
				if (origHead != null) {
					heads.add(0, canonicalCommitId(ObjectIds.wrapAnyId(origHead), repository));
				}
			}
			return heads;
		} catch (NoWorkTreeException e) {
			return Collections.emptyList();
		} catch (InvalidObjectIdException e) {
			log.warn(e.getMessage());
			return Collections.emptyList();
		} catch (IOException e) {
			throw new NorteRexException(e);
		}
	}

	/**
	 * Follows HEAD to a commit through resolve and findRefCommit.
	 */
	@Nullable
	public TextSource2 resolveHead() {
		Assertions.checkNotNull(adminArea.first);

		return resolve(BranchName.head);
	}

	@NotNull
	@SneakyThrows
	public TextSource2 requireHead() {
		Assertions.checkNotNull(adminArea.first);

		TextSource2 head = resolveHead();
		if (head == null) {
			throw new NorteRexException("Could not resolve HEAD.");
		}
		return head;
	}

	/**
	 * A LabeledValue already carries its commit id and is returned as is. Every other Pathed must
	 * be a BranchName, whose ref is looked up and followed to a commit; a ref that does not exist
	 * gives null.
	 */
	@Nullable
	public TextSource2 resolve(@NotNull Pathed source) {
		Assertions.checkNotNull(adminArea.first);

		if (source instanceof LabeledValue) {
			return ((LabeledValue) source).getSource();
		} else {
			return findRefCommit(((BranchName) source).refName());
		}
	}

	/**
	 * Throws with the ref's path whenever resolve gives null.
	 */
	public TextSource2 requireResolve(@NotNull Pathed ref) throws NorteRexException {
		Assertions.checkNotNull(adminArea.first);

		TextSource2 commitId = resolve(ref);
		if (commitId == null) {
			throw new NorteRexException("Could not resolve commit '" + ref.getPath() + "'.");
		}
		return commitId;
	}

	/**
	 * The commit of the current branch's upstream; null when HEAD is detached, no upstream is set
	 * or the upstream does not resolve.
	 */
	@Nullable
	public TextSource2 resolveUpstream() {
		String upstream = getUpstreamName(true);
		return upstream != null ? findRefCommit(upstream) : null;
	}

	/**
	 * The commit of the checked-out branch; null for a detached or unborn HEAD.
	 */
	@Nullable
	public TextSource2 getBranchHead() {
		BranchName branch = getHeadRef();
		return branch != null ? resolve(branch) : null;
	}

	/**
	 * Falls back in order: HEAD, then master, then every ref in natural sort order, and returns
	 * the first that resolves. Null only when none resolves, as in a repository without commits.
	 */
	@Nullable
	public TextSource2 resolveAnyHead() {
		Assertions.checkNotNull(adminArea.first);

		TextSource2 id = resolveHead();
		if (id != null) {
			return id;
		}

		id = resolve(BranchName.master);
		if (id != null) {
			return id;
		}

		// Natural sorting makes the fallback choice repeatable across calls.
		for (String refName : (List<String>) CollectionUtils.naturalSortedCopy(getRepository().getAllRefs().keySet())) {
			id = resolve(BranchName.of(refName));
			if (id != null) {
				return id;
			}
		}

		return null;
	}

	/**
	 * The index has no tree object, so INDEX gives null. A commit id in the TreeRef takes
	 * precedence over a ref; either must name an existing commit, whose root tree id is returned.
	 */
	@Nullable
	public TextSource2 resolveTree(@NotNull TreeRef ref) throws NorteRexException {
		Assertions.checkNotNull(adminArea.first);

		if (ref == TreeRef.INDEX) {
			return null;
		}

		Repository repository = getRepository();

		if (ref.getCommitId() != null) {
			RevCommit commit = findCommit(repository, ObjectIds.toObjectId(ref.getCommitId()));
			if (commit == null) {
				throw new NorteRexException("revision " + ref.getCommitId().getValue() + " not found");
			}
			return ObjectIds.wrapId(commit.getTree());
		} else if (ref.getRef() != null) {
			RevCommit commit = findCommit(repository, ObjectIds.toObjectId(requireResolve(ref.getRef())));
			if (commit == null) {
				throw new NorteRexException("revision " + ref.getRef().getPath() + " not found");
			}
			return ObjectIds.wrapId(commit.getTree());
		}
		throw new NorteRexException("Unknown tree ref " + ref);
	}

	/**
	 * True only for ids that parse as commits; a missing object gives false, and other read errors
	 * are thrown.
	 */
	public boolean hasCommit(@NotNull TextSource2 commitId) {
		Assertions.checkNotNull(adminArea.first);

		ObjectId id = ObjectIds.toObjectId(commitId);
		return findCommit(getRepository(), id) != null;
	}

	@NotNull
	@SneakyThrows
	public GitCommitInfo getCommitInfo(@NotNull TextSource2 commitId) {
		GitCommitInfo info = findCommitInfo(commitId);
		if (info == null) {
			throw new NorteRexException("Commit '" + commitId + "' was not found in repository.");
		}
		return info;
	}

	/**
	 * The commits reachable from the given commit through its parents, the commit itself not
	 * included.
	 */
	@NotNull
	public CommitState getCommitState(@NotNull TextSource2 commitId) throws NorteRexException {
		Assertions.checkNotNull(adminArea.first);

		// Keeps walk order and drops duplicates.
		Set<TextSource2> reachable = new LinkedHashSet<>();
		try (RevWalk walk = new RevWalk(getRepository())) {
			RevCommit start = walk.parseCommit(ObjectIds.toObjectId(commitId));
			walk.markStart(start);
			for (RevCommit commit : walk) {
				// The walk emits the start commit too; it is left out here so that the set holds
				// ancestors only.
				if (!commit.equals(start)) {
					reachable.add(ObjectIds.wrapId(commit));
				}
			}
		} catch (IOException e) {
			throw new NorteRexException(e);
		}
		return new CommitState(reachable);
	}

	/**
	 * Null when no commit is found; otherwise the commit is converted with the store chosen at
	 * construction.
	 */
	@Nullable
	public GitCommitInfo findCommitInfo(@NotNull TextSource2 commitId) {
		Assertions.checkNotNull(adminArea.first);

		ObjectId id = ObjectIds.toObjectId(commitId);
		RevCommit commit = findCommit(getRepository(), id);
		if (commit == null) {
			return null;
		}
		return toCommitInfo(commit);
	}

	@NotNull
	public GitCommitInfo toCommitInfo(@NotNull RevCommit commit) {
		return ObjectResolver.commitInfo(commit, lfsStore);
	}

	/**
	 * Reloads the index on each call, so a recent checkout is seen, then returns the recorded
	 * commit only for a fully merged gitlink entry. Bare repositories, conflicting stages and
	 * regular files give null.
	 */
	@Nullable
	public TextSource2 getSubmoduleCommit(@NotNull UnixPath file) {
		Assertions.checkNotNull(adminArea.first);

		IndexCache cache = getIndex(true);
		if (cache == null) {
			return null;
		}
		DirCacheEntry entry = cache.getIndex().getEntry(file, MergeStage.FULLY_MERGED);
		if (entry != null && entry.getFileMode() == FileMode.GITLINK) {
			return ObjectIds.wrapId(entry.getObjectId());
		}
		return null;
	}

	/**
	 * The returned object receives the cached repository instance, the one closeResources closes.
	 */
	public RepositoryAccess3 createWatcher(GitConfigReader gitConfigReader) {
		Assertions.checkNotNull(adminArea.first);

		return new RepositoryAccessImpl(getRepository(), gitConfigReader);
	}

	public boolean hasWorkTree() {
		return adminArea.second != null;
	}

	/**
	 * Returns the path unchanged if it is an ancestor of some file in the commit. Otherwise it
	 * returns the first file, in tree-walk order, whose ancestors match the path ignoring case,
	 * and if there is none it throws. Example: for path Docs and a tree holding only docs/a.txt,
	 * the case-insensitive match stores docs/a.txt, which is returned. The root path is returned
	 * without reading the commit.
	 */
	@NotNull
	@SneakyThrows
	public UnixPath findPathInCommit(@NotNull UnixPath path, @NotNull Pathed base) {
		if (path.isRoot()) {
			return path;
		}

		try {
			TextSource2 commitId = resolve(base);
			if (commitId == null) {
				throw new NorteRexException("Could not resolve '" + base + "'.");
			}

			Repository repository = getRepository();
			try (TreeWalk walk = new TreeWalk(repository); RevWalk revWalk = new RevWalk(repository)) {
				walk.addTree(revWalk.parseCommit(ObjectIds.toObjectId(commitId)).getTree());
				// Recursive, so every file path is seen, and directories show up only as ancestors
				// of files.
				walk.setRecursive(true);

				List<UnixPath> similar = new ArrayList<>();

				while (walk.next()) {
					UnixPath current = UnixPath.fromString(walk.getPathString());
					List<UnixPath> ancestors = PathUtils2.ancestors(current);
					boolean found = ancestors.contains(path);
					if (found) {
						return path;
					}
					// remember paths that only differ in case
					boolean foundLowerCase = PathUtils2.ancestors(current.toLowerCaseKey()).contains(path.toLowerCaseKey());
					if (foundLowerCase) {
						similar.add(current);
					}
				}

				if (similar.size() > 0) {
					return similar.get(0);
				}

				throw new NorteRexException("Path '" + path + "' not found at " + base.getPath() + ".");
			}

		} catch (IOException e) {
			throw new NorteRexException(e);
		}
	}

	/**
	 * Builds the identity from the repository's user config, as JGit's PersonIdent(Repository)
	 * does, stamped with the current time.
	 */
	@Nullable
	public PersonInfo getDefaultIdent() {
		Repository repository = getRepository();
		PersonIdent ident = new PersonIdent(repository);
		return PersonInfo.fromIdent(ident);
	}

	/**
	 * The stored config.
	 *
	 * @return Returns config
	 */
	public StoredConfig getConfig() {
		return getStoredConfig(getRepository());
	}

	/**
	 * Returns JGit's config object for the repository, which falls back to the user and system
	 * config for keys it does not set.
	 */
	@NotNull
	public static StoredConfig getStoredConfig(@NotNull Repository repository) {
		return repository.getConfig();
	}

	/**
	 * A repository that cannot be opened reports false here, so callers can't tell that case apart
	 * from a non-bare one.
	 */
	public boolean isBare() {
		try {
			if (false) throw (NorteRexException) null;
			return getRepository().isBare();
		} catch (NorteRexException e) {
			return false;
		}
	}

	/**
	 * rev is parsed as a full or abbreviated hex object id, and text that does not parse raises
	 * IllegalArgumentException, reported as a missing commit. An abbreviation matching several
	 * objects makes resolve throw, which is reported the same way.
	 */
	@NotNull
	public TextSource2 resolveRevision(@NotNull String rev) throws NorteRexException {
		try {
			AbbreviatedObjectId objectId = AbbreviatedObjectId.fromString(rev);
			ObjectId resolved = getRepository().resolve(objectId.name());
			if (resolved != null) {
				return ObjectIds.wrapId(resolved);
			} else {
				throw new NorteRexException("Could not find commit for " + rev);
			}
		} catch (IllegalArgumentException | IOException e) {
			throw new NorteRexException("Could not find commit for " + rev, e);
		}
	}

	/**
	 * Adds every object whose id starts with the abbreviation, so an ambiguous prefix adds several
	 * ids and an unknown one adds none; the caller's collection is changed in place.
	 */
	public void resolveRevisionsInto(@NotNull String rev, Collection<TextSource2> ids) throws NorteRexException {
		try {
			AbbreviatedObjectId objectId = AbbreviatedObjectId.fromString(rev);
			try (ObjectReader reader = getRepository().newObjectReader()) {
				for (ObjectId id : reader.resolve(objectId)) {
					ids.add(ObjectIds.wrapId(id));
				}
			}
		} catch (IllegalArgumentException | IOException e) {
			throw new NorteRexException("Could not find commit for " + rev, e);
		}
	}

	/**
	 * findRef also accepts short names by trying JGit's usual ref prefixes, so main finds
	 * refs/heads/main. An unknown ref gives null, and read errors are thrown as NorteRexException.
	 */
	@Nullable
	@SneakyThrows
	private TextSource2 findRefCommit(@NotNull String ref) {
		Repository repository = getRepository();
		try {
			Ref r = repository.findRef(ref);
			if (r == null) {
				return null;
			}
			return RefSource.resolveCommit(repository, r);
		} catch (IOException e) {
			throw new NorteRexException(e);
		}
	}
}
