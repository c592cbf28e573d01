package norterex;

import java.io.IOException;
import java.util.Collection;

import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.util.RawParseUtils;
import org.jetbrains.annotations.NotNull;

/**
 * The walk that follows paths through the trees of commits, for the log walker: the
 * {@link CommitHistoryWalker} walk with the log walker's parent mode, entry creator and visitor,
 * and helpers for it.
 */
public class PathSupport {
	static final Logger2 LOGGER = LoggerFactory.getLogger("norterex.repository");

	private final CommitHistoryWalker walker;

	public PathSupport(@NotNull ParentMode parentMode, @NotNull EntryCreator entryCreator, boolean followRenames, boolean isTreeFile) {
		this.walker = new CommitHistoryWalker(ParentMode2.valueOf(parentMode.name()), entryCreator::newEntry, followRenames, isTreeFile);
	}

	/**
	 * Walks back from the sourced paths, handing each entry met to the visitor until it returns
	 * false.
	 */
	public void walkPaths(@NotNull GitRepositoryHandle repository, @NotNull Collection sourcedPaths, @NotNull PathWalkVisitor visitor, @NotNull CancelToken cancelToken) throws TaskCancelledException, IOException {
		this.walker.walkHistory(new GitRepository2(repository.getRepository()), sourcedPaths, visitor::visit, cancelToken);
	}

	/**
	 * @return the name of the parser's current entry, without the path of its parent tree
	 */
	@NotNull
	static String getEntryName(@NotNull CanonicalTreeParser parser) {
		return RawParseUtils.decode(parser.getEntryPathBuffer(), parser.getNameOffset(), parser.getEntryPathLength());
	}
}
