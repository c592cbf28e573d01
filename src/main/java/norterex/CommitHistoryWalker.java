/*
 * Walks commit history backwards from start commits, newest commit date first, follows one or more
 * paths through each commit's tree, and hands every visited commit to a RowProcessor. Each commit
 * carries an array of TreeEntries records (its notes) holding the path segments to follow there;
 * as the walk reaches parents, these records are copied onto them or swapped for renamed paths. A
 * processed flag keeps a commit that is queued several times from being handled twice. ParentMode2
 * and per-parent change checks decide which merge parents are followed and whether a commit is
 * important. The walk ends when the queue is empty or the processor returns false.
 */
package norterex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.DateRevQueue;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevFlag;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collector of the commit history for a given file or directory path in the repository
 */
class CommitHistoryWalker {

	/**
	 * Joins segments with single slashes; for example, the segments src and a.txt give src/a.txt.
	 */
	public static UnixPath joinPath(String[] pathNames) {
		final StringBuilder pathBuilder = new StringBuilder();
		for (final String pathName : pathNames) {
			if (pathBuilder.length() > 0) {
				pathBuilder.append("/");
			}
			pathBuilder.append(pathName);
		}

		return UnixPath.fromString(pathBuilder.toString());
	}

	/**
	 * <p>Constructs a new history walker with configuration and callback initialized from the arguments.</p>
	 */
	public CommitHistoryWalker(final ParentMode2 parentMode, final HistoryWalkCommitFactory commitFactory, final boolean followRenames, final boolean isTreeFile) {
		this.parentMode = parentMode;
		this.callback = commitFactory;
		this.followRenames = followRenames;
		this.isTreeFile = isTreeFile;
	}

	/**
	 * Walk through the commit history for the given list of file and directory paths in the repository
	 *
	 * @param repository the repository to query
	 * @param sourcedPaths the starting commits together with the paths to follow
	 */
	public void walkHistory(@NotNull final GitRepository repository, @NotNull final Collection sourcedPaths, @NotNull final RowProcessor rowProcessor, final CancelToken cancelToken) {
		walkHistory(repository.getRepository(), sourcedPaths, rowProcessor, cancelToken);
	}

	/**
	 * The walk of {@link #walkHistory(GitRepository, Collection, RowProcessor, CancelToken)} on the
	 * repository's JGit access.
	 */
	@SneakyThrows
	public void walkHistory(@NotNull final GitRepository2 repository, @NotNull final Collection sourcedPaths, @NotNull final RowProcessor rowProcessor, final CancelToken cancelToken) {

		// With a null finder, findRenamedPath returns null, so renames are only followed when
		// followRenames is set.
		final RenameFinder renameFinder = followRenames ? RenameFinder.create(repository) : null;

		// Every commit taken from this walk is cast to ExtendedRevCommit below, so CommitWalk has
		// to produce that type.
		final RevWalk commitWalk = new CommitWalk(this, repository.newReader());

		final ObjectReader objectReader = commitWalk.getObjectReader();

		// queue ordered by commit date, newest first
		final DateRevQueue historyQueue = new DateRevQueue();

		// A commit named by several sourced paths gets one record per path but is queued only
		// once.
		final Set queuedIds = new HashSet<>();

		for (final SourcedPath sourcedPath : (Collection<SourcedPath>) sourcedPaths) {
			final TextSource2 startId = sourcedPath.getSource();
			final ExtendedRevCommit startCommit = (ExtendedRevCommit) commitWalk.parseCommit(ObjectIds.toObjectId(startId));

			addRecord(startCommit, new TreeEntries(sourcedPath.getPath().getSegments()));

			if (queuedIds.add(startId)) {
				historyQueue.add(startCommit);
			}
		}

		// A commit can be queued once per child that follows it; this flag is set on first
		// handling, so later dequeues skip it.
		final RevFlag processedFlag = commitWalk.newFlag("processed");

		while(true) {
			TaskCancelledException.throwIfCancelled(cancelToken);

			final ExtendedRevCommit currentNode = (ExtendedRevCommit) historyQueue.next();

			if (currentNode == null) {
				break;
			}

			if (currentNode.has(processedFlag)) {
				continue;
			}

			currentNode.add(processedFlag);

			// Start commits get a record before they are queued, and enqueueParent skips parents
			// without records.
			Assertions.check(currentNode.notes.length > 0);

			for (final TreeEntries entry : currentNode.notes) {
				// resolved is true when every segment of the record's path exists in this commit's
				// tree. A value already carried down from a child is kept.
				if (entry.resolved == null) {
					entry.resolved = hasAllEntries(entry, objectReader, currentNode.getTree());
				}
			}

			final RevCommit[] parents = TopoCommits.getUniqueParents(currentNode);
			final List candidateParents = new ArrayList<>();

			final boolean[] isChangeAtParent = new boolean[parents.length];

			for (int i = 0; i < parents.length; i++) {
				final ExtendedRevCommit parent = (ExtendedRevCommit) parents[i];

				// The parent's tree is needed for the comparison below, so an unparsed parent is
				// parsed first.
				if (parent.getTree() == null) {
					commitWalk.parseCommit(parent);
				}

				for (final TreeEntries entry : currentNode.notes) {
					// Reuses the parent's record for the same path if another child already added
					// it, so the resolved updates below land on that shared record.
					TreeEntries parentNames = findRecord(parent, entry.names);

					if (parentNames == null) {
						parentNames = new TreeEntries(entry.names);
					}

					// Compares from the first segment; null means the path is the same in this
					// commit and in the parent.
					final ChangeType changeType = compareEntry(
						new TreeLookup(entry, objectReader, currentNode.getTree()),
						new TreeLookup(parentNames, objectReader, parent.getTree()),
						0);

					isChangeAtParent[i] |= changeType != null;

					// The path is absent in the parent. A rename found by the finder is followed
					// instead; with no rename, tree files drop the record for this parent, and
					// otherwise the same path stays on it.
					if (changeType == ChangeType.ADDITION) {
						final String[] renamedName = findRenamedPath(entry.names, currentNode, parent, renameFinder);
						if (renamedName != null) {
							parentNames = new TreeEntries(renamedName);
						} else if (isTreeFile) {
							parentNames = null;
						}
					} else if (changeType == ChangeType.DELETION) {
						// The path exists in the parent but not here, so the parent's record
						// counts as resolved.
						parentNames.resolved = true;
					} else {
						if (parentNames.resolved == null) {
							parentNames.resolved = false;
						}
						// On a change or no change, the parent's record is resolved if it already
						// was or if the child's record is.
						parentNames.resolved = parentNames.resolved || entry.resolved;
					}

					if (parentNames != null) {
						addRecord(parent, parentNames);
					}
				}
			}

			boolean isChangeAtCommit = false;

			// True when the path of any record exists in this commit, using the resolved values
			// set above.
			for (final TreeEntries entry : currentNode.notes) {
				isChangeAtCommit |= entry.resolved;
			}

			boolean isImportantNode = false;

			// Single parent, root commit or PRIMARY_PARENT_ONLY: only the first parent is
			// followed, and importance comes from a change against it. A root commit is important
			// when a followed path exists in it.
			if (parents.length == 1 || parentMode == ParentMode2.PRIMARY_PARENT_ONLY) {
				if (parents.length >= 1) {
					enqueueParent(historyQueue, parents, 0, candidateParents);
					isImportantNode |= isChangeAtParent[0];
				} else {
					isImportantNode = isChangeAtCommit;
				}
			} else if (parents.length > 1) {
				// Picks the only non-first parent with no change on any path and leaves null if
				// there are none or several. For example, changes of true, false, true pick parent
				// 1, while true, false, false leave null.
				RevCommit changedParent = null;
				int changedParentId = -1;
				for (int i = 1; i < parents.length; i++) {
					if (!isChangeAtParent[i]) {
						if (changedParent == null) {
							changedParent = parents[i];
							changedParentId = i;
						} else {
							changedParent = null;
							changedParentId = -1;
							break;
						}
					}
				}

				// All parents are followed. The node is important only when there is one unchanged
				// secondary parent and the first parent changed.
				if (parentMode == ParentMode2.ALL_PARENTS) {
					for (int i = 0; i < parents.length; i++) {
						isImportantNode |= changedParent != null && isChangeAtParent[0];

						enqueueParent(historyQueue, parents, i, candidateParents);
					}

				} else if (!isChangeAtParent[0]) {
					// The first parent shows no change, so only that parent is followed.
					enqueueParent(historyQueue, parents, 0, candidateParents);
				} else if (changedParent != null) {
					// The first parent changed but one secondary parent did not.
					// UNCHANGED_AND_PRIMARY_PARENT follows both and marks the node important;
					// other modes follow only the unchanged parent.
					if (parentMode == ParentMode2.UNCHANGED_AND_PRIMARY_PARENT) {
						enqueueParent(historyQueue, parents, 0, candidateParents);
						isImportantNode = true;
					}

					if (parents[0] != changedParent) {
						enqueueParent(historyQueue, parents, changedParentId, candidateParents);
					}
				} else {
					// No single unchanged secondary parent exists, so the node is important and
					// every parent is followed.
					isImportantNode = true;

					for (int i = 0; i < parents.length; i++) {
						enqueueParent(historyQueue, parents, i, candidateParents);
					}
				}
			}

			// Hands the processor its own copies of each record's segments.
			final String[][] pathAtNode = new String[currentNode.notes.length][];

			for (int i = 0; i < currentNode.notes.length; i++) {
				final String[] segments = currentNode.notes[i].names;
				pathAtNode[i] = Arrays.copyOf(segments, segments.length);
			}

			Assertions.check(new HashSet(candidateParents).size() == candidateParents.size());

			// a changed record without any followed parent marks the node as important
			if (candidateParents.size() == 0 && isChangeAtCommit) {
				isImportantNode = true;
			}

			// A false return from the processor stops the whole walk.
			if (!rowProcessor.process(currentNode, pathAtNode, candidateParents, isImportantNode)) {
				break;
			}
		}
	}

	/**
	 * A parent with no records, such as one whose only path was dropped as an addition in a tree
	 * file, is neither queued nor reported as a candidate.
	 */
	private void enqueueParent(final DateRevQueue historyQueue, final RevCommit[] parents, final int index, final List candidateParents) {
		ExtendedRevCommit parent = (ExtendedRevCommit) parents[index];

		if (parent.notes.length == 0) {
			return;
		}

		historyQueue.add(parent);
		candidateParents.add(parent);
	}

	/**
	 * Appends the passed record to the records of the commit unless a record with the same path names
	 * already exists.
	 */
	private static void addRecord(final ExtendedRevCommit commit, final TreeEntries entry) {
		// The first record for a path wins, and a later record with equal segments is dropped
		// without merging its resolved value. Appending copies the array into one that is one slot
		// longer.
		final TreeEntries inCommit = findRecord(commit, entry.names);

		if (inCommit != null) {
			return;
		}
		final TreeEntries[] notes = commit.notes;
		final TreeEntries[] copy = new TreeEntries[notes.length + 1];
		System.arraycopy(notes, 0, copy, 0, notes.length);
		copy[copy.length - 1] = entry;
		commit.notes = copy;
	}

	@Nullable
	private static TreeEntries findRecord(final ExtendedRevCommit commit, final String[] pathNames) {
		for (final TreeEntries path : commit.notes) {
			if (Arrays.equals(path.names, pathNames)) {
				return path;
			}
		}

		return null;
	}

	private static boolean hasAllEntries(final TreeEntries entry, final ObjectReader objectReader, final RevTree tree) {
		final TreeLookup state = new TreeLookup(entry, objectReader, tree);

		for (int i = 0; i < state.names.length; i++) {
			// A zero id from the lookup marks a segment that is missing from the tree.
			if (ObjectId.zeroId() == state.getObjectId(i)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * <p>Reads the name of the current entry of the passed tree parser as a UTF-8 string.</p>
	 */
	@NotNull
	static String readEntryName(final CanonicalTreeParser parser) {
		final int nameStart = parser.getNameOffset();
		final int nameLength = parser.getNameLength();

		// getName writes the name at the given offset, so the buffer spans offset plus length and
		// only the name part is decoded.
		final byte[] name = new byte[nameStart + nameLength];
		parser.getName(name, nameStart);

		return new String(name, nameStart, nameLength, StandardCharsets.UTF_8);
	}

	@Nullable
	private static ChangeType compareEntry(@NotNull final TreeLookup entry,
										   @NotNull final TreeLookup parent,
										   final int index) {

		Assertions.check(index < entry.names.length && index < parent.names.length);

		final ObjectId entryId = entry.getObjectId(index);
		final ObjectId parentId = parent.getObjectId(index);

		final boolean isEqualMode = Objects.equals(entry.getFileMode(index), parent.getFileMode(index));

		// Equal id and mode mean that nothing below this segment differs.
		if (Objects.equals(parentId, entryId) && isEqualMode) {
			return null;
		}

		// At the last segment, a zero parent id means an addition, a zero id here means a
		// deletion, and any other difference is a change.
		if (index == entry.names.length - 1 || index == parent.names.length - 1) {
			if (ObjectId.zeroId() == parentId) {
				return ChangeType.ADDITION;
			} else if (ObjectId.zeroId() == entryId){
				return ChangeType.DELETION;
			} else {
				return ChangeType.CHANGE;
			}
		}

		final boolean entryTree = entryId != ObjectId.zeroId() && Assertions.checkNotNull(entry).getFileMode(index) == FileMode.TREE;
		final boolean parentTree = parentId != ObjectId.zeroId() && Assertions.checkNotNull(parent).getFileMode(index) == FileMode.TREE;

		// If neither side is a tree at this segment, the path cannot continue below it, so the
		// difference does not count as a change.
		if (!entryTree && !parentTree) {
			return null;
		}

		return compareEntry(entry, parent, index + 1);
	}

	@Nullable
	private static String[] findRenamedPath(@NotNull String[] targetRecord, @NotNull ExtendedRevCommit node, @NotNull ExtendedRevCommit otherNode, @Nullable RenameFinder finder) {
		if (finder == null) {
			return null;
		}

		// Passes the parent's tree, this commit's tree and the joined path. A returned entry's
		// path segments become the record followed at the parent.
		RenameCopyEntry flow = finder.findRenameFor(otherNode.getTree(), node.getTree(), joinPath(targetRecord));

		if (flow == null) {
			return null;
		}

		return flow.getPath().getSegments();
	}

	private final ParentMode2 parentMode;

	final HistoryWalkCommitFactory callback;

	private final boolean followRenames;

	private final boolean isTreeFile;

	private static final Logger2 log = LoggerFactory.getLogger("deepgit.log.core");
}
