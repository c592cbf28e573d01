/*
 * Implements two command-line diagnostics: listing every entry of a repository's Git index, and
 * timing a working-tree status scan that also descends into nested repositories found during the
 * scan. registerOptions must run first, because execute tests the option specs it creates. execute
 * resolves the target directory, runs at most one command and returns whether one ran, leaving the
 * options to the caller otherwise.
 */
package com.miratra.norterex;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

import norterex.AppContext3;
import norterex.CancelFlag;
import norterex.CancelToken;
import norterex.Checks;
import norterex.CommandExecutor;
import norterex.DepthLevel;
import norterex.DirectExecutor;
import norterex.GitExecutable;
import norterex.LocalRepositoryManager;
import norterex.NullScriptRunner;
import norterex.ObjectFactory;
import norterex.GitRepositoryHandle;
import norterex.RepoSession;
import norterex.ScanFactory;
import norterex.ScanFilter;
import norterex.ScanOptions;
import norterex.SystemProps;
import norterex.TextUtils;
import norterex.UnixPath;
import norterex.WorkingTreeScanner;

public final class StatusCommand {
	/**
	 * Formats each index entry's last-modified time down to milliseconds.
	 */
	private static final DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	private OptionSpec listIndexSpec;
	private OptionSpec statusSpec;

	public void registerOptions(OptionParser parser) {
		listIndexSpec = parser.accepts("list-index", "list the files of the Git index of the given directory").withOptionalArg().
			describedAs("repository-root");
		statusSpec = parser.accepts("status", "shows the Git status of the given directory").withOptionalArg().
			describedAs("repository-root");
	}

	public boolean execute(OptionSet options, ObjectFactory objectFactory, File defaultRepository) throws IOException {
		// list-index is checked first, so when both options are given only the index listing runs.
		if (options.has(listIndexSpec)) {
			final File repositoryRoot = resolveDirectory(listIndexSpec, options, defaultRepository);
			listIndex(repositoryRoot, objectFactory);
			return true;
		}
		else if (options.has(statusSpec)) {
			final File repositoryRoot = resolveDirectory(statusSpec, options, defaultRepository);
			scanStatus(repositoryRoot, objectFactory, System.out);
			return true;
		}
		return false;
	}

	private @NotNull File resolveDirectory(@NotNull OptionSpec option, OptionSet options, File defaultRepository) {
		final String value = (String)options.valueOf(option);
		// No argument falls back to the default repository; if that is also null the process exits
		// with status -1 after an error message.
		if (value == null) {
			if (defaultRepository == null) {
				System.err.println("expected directory after the " + option.toString() + " command");
				System.exit(-1);
			}
			return defaultRepository;
		}
		return resolvePath(value, defaultRepository);
	}

	private @NotNull File resolvePath(@NotNull String path, File defaultRepository) {
		File file = new File(path);
		// Relative paths resolve against the default repository when there is one, e.g. "sub" with
		// default /work/repo becomes /work/repo/sub; without a default they stay relative to the
		// current working directory.
		if (!file.isAbsolute()) {
			if (defaultRepository != null) {
				file = new File(defaultRepository, file.getPath());
			}
		}
		return file;
	}

	private static void listIndex(File repositoryRoot, ObjectFactory objectFactory) throws IOException {
		// The factory is expected to produce an AppContext3; anything else fails here with a
		// ClassCastException.
		final AppContext3 context = (AppContext3) objectFactory.createObject();
		final GitRepositoryHandle repository = new LocalRepositoryManager(context.getGitSettings().getGitExe()).createRepository(repositoryRoot);

		final Repository gitRepository = repository.getRepository();
		final DirCache dirCache = new DirCache(gitRepository.getIndexFile(), gitRepository.getFS());

		// Loads the on-disk index file with JGit's DirCache; this must happen before the loop, or
		// the cache has no entries to list.
		dirCache.read();

		// The size column, which looks up each object in the object database, can be switched off
		// with the system property listIndex.queryRepository; it defaults to on.
		final boolean queryRepository = SystemProps.getBooleanProperty("listIndex.queryRepository", true);

		for (int index = 0; index < dirCache.getEntryCount(); index++) {
			final DirCacheEntry dirCacheEntry = dirCache.getEntry(index);

			final StringBuilder sb = new StringBuilder();
			sb.append(dirCacheEntry.getFileMode());
			sb.append("  ");
			sb.append(dirCacheEntry.getObjectId().getName());

			if (queryRepository) {
				sb.append("  ");
				// Gitlink entries record a submodule commit that has no object in this repository,
				// so a blank column of the same width keeps the layout aligned.
				if (dirCacheEntry.getFileMode() != FileMode.GITLINK) {
					sb.append(TextUtils.padAt(String.valueOf(getObjectSize(repository, dirCacheEntry.getObjectId())), 12, 0, ' '));
				}
				else {
					sb.append(TextUtils.padAt("", 12, 0, ' '));
				}
			}

			sb.append("  ");
			sb.append(dirCacheEntry.getStage());

			sb.append("  ");
			sb.append(TextUtils.padAt(String.valueOf(dirCacheEntry.getLength()), 12, 0, ' '));

			sb.append("  ");
			sb.append(timestampFormat.format(dirCacheEntry.getLastModifiedInstant().toEpochMilli()));

			sb.append("  ");
			// Five one-character flag slots, a space when unset: V assume-valid, A intent-to-add,
			// S skip-worktree, ! smudged, U update-needed.
			sb.append(dirCacheEntry.isAssumeValid() ? "V" : " ");
			sb.append(dirCacheEntry.isIntentToAdd() ? "A" : " ");
			sb.append(dirCacheEntry.isSkipWorkTree() ? "S" : " ");
			sb.append(dirCacheEntry.isSmudged() ? "!" : " ");
			sb.append(dirCacheEntry.isUpdateNeeded() ? "U" : " ");
			sb.append("  ");

			sb.append(dirCacheEntry.getPathString());

			System.out.println(sb.toString());
		}
	}

	private static int getObjectSize(GitRepositoryHandle repository, ObjectId objectId) throws IOException {
		// Reads the object size from its header without loading the object's bytes into memory.
		return (int) repository.getRepository().getObjectDatabase().open(objectId).getSize();
	}

	private static void scanStatus(File rootDirectory, ObjectFactory objectFactory, PrintStream out) {
		final AppContext3 context = (AppContext3) objectFactory.createObject();
		final LocalRepositoryManager repositoryManager = new LocalRepositoryManager(context.getGitSettings().getGitExe());

		Checks.check();

		final Map<String, String> emptyEnvironment = Collections.emptyMap();
		final GitExecutable gitExecutor = new GitExecutable(
			context.getGitSettings().getGitExe(),
			emptyEnvironment,
			DirectExecutor.INSTANCE,
			NullScriptRunner.INSTANCE,
			CommandExecutor.DUMMY
		);

		// Work queue of repositories to scan, starting with the root. The visitor appends nested
		// repository directories, and taking from the front scans them in the order found.
		final List<File> todoDirectories = new ArrayList<>();
		todoDirectories.add(rootDirectory);

		long totalTime = 0;
		int totalFileCount = 0;
		boolean hasSubmodules = false;
		while (!todoDirectories.isEmpty()) {
			final File directory = todoDirectories.remove(0);

			final long t0 = System.currentTimeMillis();
			final GitRepositoryHandle repository = repositoryManager.createRepository(directory);
			final WorkingTreeScanner workingTreeScanner = WorkingTreeScanner.create(
				ScanFactory.create(new ScanFilter(UnixPath.ROOT, DepthLevel.INFINITY)),
				new RepoSession(repository, gitExecutor, ScanOptions.DEFAULT),
				CancelFlag.DUMMY);

			final String infoLine = "Scanning " + directory;
			// A dashed rule as long as the info line, e.g. "Scanning /r" is 11 characters, so 11
			// dashes.
			out.println(TextUtils.padEnd("", infoLine.length(), '-'));
			out.println(infoLine);

			// A one-element array lets the visitor increment a count that this method reads after
			// the scan.
			final int[] fileCount = new int[] { 0 };
			workingTreeScanner.scan(
				workingTreeScanner.getTrackedFiles(),
				new StatusScanVisitor(CancelToken.NEVER, fileCount, out, todoDirectories, directory));

			final long t1 = System.currentTimeMillis();
			final long duration = t1 - t0;
			totalTime += duration;
			out.println("Scanning of " + fileCount[0] + " files took " + duration + "ms.");
			totalFileCount += fileCount[0];
			// Set once any scan leaves directories queued, so the overall total prints only when
			// at least one nested repository was found; e.g. a root with one submodule prints two
			// per-directory lines and then the overall line.
			hasSubmodules |= !todoDirectories.isEmpty();
		}

		if (hasSubmodules) {
			out.println("Overall scanning of " + totalFileCount + " files took " + totalTime + "ms.");
		}
	}
}
