package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import lombok.SneakyThrows;

/**
 * A walk whose commits are {@link CachedCommit}s; as a commit lookup it takes commits from the
 * log's {@link CommitCache} first and adds those it parses.
 */
public class CachedRevWalker extends RevWalk implements CloseableCommitLookup {
	@Nullable
	private final CommitCache cache;
	private int size;

	private CachedRevWalker(@NotNull ObjectReader reader) {
		super(reader);
		this.cache = null;
	}

	public CachedRevWalker(@NotNull CommitCache cache, @NotNull Repository repository) {
		super(repository);
		this.cache = cache;
	}

	/**
	 * A walk on the given reader that creates {@link CachedCommit}s.
	 */
	@NotNull
	public static CachedRevWalker newWalk(@NotNull ObjectReader reader) {
		return new CachedRevWalker(reader);
	}

	@Override
	protected RevCommit createCommit(AnyObjectId id) {
		size++;
		return new CachedCommit(id);
	}

	/**
	 * The number of commit objects this walk has created and holds.
	 */
	public int size() {
		return size;
	}

	@Override
	@SneakyThrows
	public CachedCommit lookupCommit(@NotNull TextSource2 id) {
		CachedCommit commit = cache != null ? cache.get(id) : null;
		if (commit == null) {
			commit = (CachedCommit) parseCommit(ObjectIds.toObjectId(id));
			if (cache != null) {
				cache.put(id, commit);
			}
		}
		return commit;
	}
}
