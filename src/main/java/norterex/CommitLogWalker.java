/*
 * Walks the commit history of a repository wrapper in three ways: a log in time or topological
 * order from a set of start commits, a first-parent chain from one commit, and a search for the
 * commit at which a path resolves. The log and first-parent walks report each commit as a log
 * entry to a handler that stops them by returning false, check a cancel token between commits, and
 * close the JGit walks and repository watchers they open. JGit I/O failures are rethrown as
 * NorteRexException.
 */
package norterex;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.RevWalkException;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevFlag;
import org.eclipse.jgit.revwalk.RevSort;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitLogWalker extends WalkerBase {
	private final GitConfigReader branch;
	/**
	 * Running total of commit objects created by the walks of every completed walkLog call on this
	 * instance; nothing here resets it.
	 */
	private int commitCount;

	public CommitLogWalker(@NotNull GitRepositoryHandle repository, GitConfigReader branch1) {
		super(repository);
		if (repository == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		this.branch = branch1;
	}

	/**
	 * Regular and executable files and gitlinks count as files; trees, symlinks or a path absent
	 * from the tree yield false. A commit the repository does not hold is an error rather than
	 * false.
	 */
	@SneakyThrows
	public boolean isFileAt(@NotNull UnixPath path, @NotNull TextSource2 commitId) {
		if (path == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (commitId == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else {
			GitRepositoryHandle repo = this.getRepository();

			try {
				RevCommit start = GitRepositoryHandle.findCommit(repo.getRepository(), ObjectIds.toObjectId(commitId));
				if (start == null) {
					throw new NorteRexException("Repository doesn't contain commit \'" + commitId + "\'");
				} else {
					TreeWalk treeWalk = GitRepositoryHandle.findPathInTrees(repo.getRepository(), path, start.getTree());
					if (treeWalk == null) {
						return false;
					} else {
						FileMode mode = treeWalk.getFileMode(0);
						return mode == FileMode.REGULAR_FILE || mode == FileMode.EXECUTABLE_FILE || mode == FileMode.GITLINK;
					}
				}
			} catch (IOException e) {
				throw new NorteRexException(e);
			}
		}
	}

	/**
	 * Marks every listed commit that the repository holds as a start point, skipping unknown ids
	 * and commits already flagged uninteresting, then hands the walk to walkByTime. With
	 * topoOrder, children come before their parents and ties fall back to newest commit time
	 * first; otherwise the order is by commit time alone.
	 */
	@SneakyThrows
	public void walkLog(@NotNull Collection commits, boolean topoOrder, @NotNull GitLogEntryHandler callback, @Nullable ResultCallback commitInfoCallback, @NotNull CancelToken monitor) {
		if (commits == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (callback == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		} else if (monitor == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		} else {
			GitRepositoryHandle repo = this.getRepository();

			try {
				CountingRevWalk walk = new CountingRevWalk(repo);
				Throwable throwable = null;

				try {
					EnumSet sorting = topoOrder ? EnumSet.of(RevSort.TOPO, RevSort.COMMIT_TIME_DESC) : EnumSet.of(RevSort.COMMIT_TIME_DESC);
					if (sorting.size() > 0) {
						Iterator iterator = sorting.iterator();

						while (iterator.hasNext()) {
							RevSort sort = (RevSort) iterator.next();
							// Passing true adds each sort to those already set instead of
							// replacing them, so TOPO and COMMIT_TIME_DESC combine.
							walk.sort(sort, true);
						}
					}

					Iterator iterator = commits.iterator();

					while (iterator.hasNext()) {
						TextSource2 commitId = (TextSource2) iterator.next();
						ObjectId objectId = ObjectIds.toObjectId(commitId);
						RevCommit commit = GitRepositoryHandle.findCommit(walk, objectId);
						if (commit != null && !commit.has(RevFlag.UNINTERESTING)) {
							walk.markStart(commit);
						}
					}

					this.walkByTime(callback, commitInfoCallback, walk, repo, monitor);
					// Reached only when the walk did not throw, so a failed or cancelled walk
					// leaves the total unchanged.
					this.commitCount += walk.getCreatedCount();
				} catch (Throwable e) {
					throwable = e;
					throw e;
				} finally {
					if (walk != null) {
						if (throwable != null) {
							try {
								walk.close();
							} catch (Throwable closeError) {
								// A close failure is attached as suppressed so it does not hide
								// the original exception.
								throwable.addSuppressed(closeError);
							}
						} else {
							walk.close();
						}
					}

				}

			} catch (IOException e) {
				throw new NorteRexException(e);
			}
		}
	}

	/**
	 * Reports commitId and then each first unique parent in turn, ending when the handler returns
	 * false, a commit has no parents, or the token is cancelled. Side branches of merges are never
	 * reported.
	 */
	@SneakyThrows
	public void walkFirstParents(@NotNull TextSource2 commitId, @NotNull GitLogEntryHandler callback, @NotNull CancelToken monitor) {
		if (commitId == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (callback == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else if (monitor == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		} else {
			GitRepositoryHandle repo = this.getRepository();
			CountingRevWalk walker = new CountingRevWalk(repo);
			RepositoryAccess3 access = this.getRepository().createWatcher(this.branch);

			try {
				ObjectId currentCommitId = ObjectIds.toObjectId(commitId);

				while (true) {
					if (currentCommitId == null) {
						return;
					}

					if (monitor.isCancelled()) {
						throw new OperationCancelledException();
					}

					RevCommitEntry revCommit = (RevCommitEntry) walker.parseCommit(currentCommitId);
					GitLogEntry logEntry = revCommit.toCommit(UnixPath.ROOT, access, walker);
					if (!callback.handleLogEntry(logEntry)) {
						break;
					}

					RevCommit[] parents = TopoCommits.getUniqueParents(revCommit);
					// For example, parents [A, B] continue at A; an empty array sets null, and the
					// loop returns at its next check.
					currentCommitId = parents.length > 0 ? parents[0] : null;
				}
			} catch (RevWalkException e) {
				throw new NorteRexException(e);
			} catch (IOException e) {
				throw new NorteRexException(e);
			} finally {
				access.close();
				walker.close();
			}

		}
	}

	/**
	 * Returns the id the visitor records when the walk over the path's history reaches the last
	 * path element, or null if it records none. A root path needs no walk and yields its source
	 * commit at once.
	 */
	@Nullable
	public TextSource2 findCommit(@NotNull SourcedPath pathInCommit, @NotNull ParentMode parentMode, @NotNull CancelToken monitor) throws NorteRexException {
		if (pathInCommit == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (parentMode == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else if (monitor == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		} else if (pathInCommit.getPath().isRoot()) {
			return pathInCommit.getSource();
		} else {
			// The one-slot array carries the visitor's result out of the walk.
			TextSource2[] foundCommit = new TextSource2[1];

			try {
				(new PathSupport(parentMode, new EntryFactory(this), false, false)).walkPaths(this.getRepository(), Collections.singleton(pathInCommit), new CommitFinderVisitor(this, monitor, foundCommit), monitor);
				return foundCommit[0];
			} catch (TaskCancelledException e) {
				// Cancellation inside the path walk is reported with the same exception type as
				// the other walks here.
				throw new OperationCancelledException();
			} catch (IOException e) {
				throw new NorteRexException(e);
			}
		}
	}

	/**
	 * Iterates the prepared walk in its sort order, marking each emitted commit so that a parent
	 * emitted earlier than its child is logged as a sign of non-descending commit times; such
	 * commits are still reported. For each commit the optional callback gets commit info and entry
	 * first, then the handler gets the entry and can stop the loop.
	 */
	@SneakyThrows
	private void walkByTime(@NotNull GitLogEntryHandler callback, @Nullable ResultCallback commitCallback, @NotNull CountingRevWalk walker, @NotNull GitRepositoryHandle repo, @NotNull CancelToken monitor) {
		if (callback == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (walker == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		} else if (repo == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		} else if (monitor == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		} else {
			RevWalk topoWalk = new RevWalk(repo.getRepository());
			// The flag lives on the iterated walk and is set on each commit as it is emitted, so a
			// parent already carrying it was emitted before its child.
			RevFlag visited = walker.newFlag("processed");
			RepositoryAccess3 access = this.getRepository().createWatcher(this.branch);
			int errorCount = 0;

			try {
				Iterator iterator = walker.iterator();

				while (true) {
					if (!iterator.hasNext()) {
						return;
					}

					RevCommit revCommit = (RevCommit) iterator.next();
					if (monitor.isCancelled()) {
						throw new OperationCancelledException();
					}

					revCommit.add(visited);

					for (int ix = 0; ix < revCommit.getParentCount(); ++ix) {
						RevCommit parentCommit = revCommit.getParent(ix);
						if (parentCommit.has(visited)) {
							// The first occurrence is logged without checking the debug level;
							// later messages are built only when debug is enabled, but all are
							// counted.
							if (errorCount == 0) {
								log.debug("Parent " + parentCommit.name() + " of " + revCommit.name() + " encountered, which had already been processed (commit times are not strictly descending). This is only the first report. Enable DEBUG logging to see all of these reports.");
							} else if (log.isDebugEnabled()) {
								log.debug("Parent " + parentCommit.name() + " of " + revCommit.name() + " encountered, which had already been processed (commit times are not strictly descending).");
							}

							++errorCount;
						}
					}

					GitLogEntry logEntry = ((RevCommitEntry) revCommit).toCommit(UnixPath.ROOT, access, topoWalk);
					if (commitCallback != null) {
						CommitInfo6 commitInfo = CommitInfo6.create(revCommit, TopoCommits.getUniqueParents(revCommit));
						commitCallback.accept(commitInfo, logEntry);
					}

					if (!callback.handleLogEntry(logEntry)) {
						break;
					}
				}
			} catch (RevWalkException e) {
				throw new NorteRexException(e);
			} finally {
				access.close();
				topoWalk.close();
				// Logged in finally, so the summary appears also when the loop ends by
				// cancellation or error.
				if (errorCount > 0) {
					log.debug(errorCount + " non strictly descending commits times overall encountered.");
				}

			}

		}
	}

}
