package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells which commits lie between commits of a repository: those reachable from the "to"
 * commits, split into the ones that the "from" commits reach as well and the ones they don't,
 * e.g. the pushed and the not yet pushed commits of a branch.
 */
public final class LogCounter {

	@NotNull
	private final Repository repository;

	private final Set<ObjectId> to = new HashSet<>();
	private final Set<ObjectId> from = new HashSet<>();

	@NotNull
	public static LogCounter create(@NotNull GitRepositoryHandle repository) {
		return new LogCounter(repository.getRepository());
	}

	/**
	 * Whether {@code commit} is an ancestor of the commit that {@code ref} points to, and not that
	 * commit itself.
	 */
	public static boolean isStrictAncestor(@NotNull BranchName ref, @NotNull LabeledValue commit, @NotNull GitRepositoryHandle repository,
			@NotNull CancelToken cancelToken) throws NorteRexException {
		final Repository repo = repository.getRepository();
		try (RevWalk walk = new RevWalk(repo)) {
			final ObjectId tipId = repo.resolve(ref.refName());
			if (tipId == null) {
				return false;
			}
			final RevCommit tip = walk.parseCommit(tipId);
			final RevCommit ancestor = walk.parseCommit(ObjectId.fromString(commit.getPath()));
			if (tip.equals(ancestor) || cancelToken.isCancelled()) {
				return false;
			}
			return walk.isMergedInto(ancestor, tip);
		}
		catch (IOException e) {
			throw new NorteRexException(e);
		}
	}

	private LogCounter(@NotNull Repository repository) {
		this.repository = repository;
	}

	/**
	 * Adds a commit whose history is looked at.
	 */
	public void addTo(@NotNull TextSource2 commit) {
		to.add(ObjectId.fromString(commit.getValue()));
	}

	/**
	 * Adds a commit whose history counts as already reached.
	 */
	public void addFrom(@NotNull TextSource2 commit) {
		from.add(ObjectId.fromString(commit.getValue()));
	}

	/**
	 * Collects the commits reachable from the "to" commits, newest first: those that a "from"
	 * commit reaches as well into {@code reached}, the others into {@code notReached}. A null
	 * list is not filled; {@code limit} caps the number of commits per list. A repository that
	 * cannot be read throws {@link RegistrationException}.
	 */
	public void collectCommitsAll(@Nullable List reached, @Nullable List notReached, @Nullable Integer limit,
			@NotNull CancelToken cancelToken) {
		final int max = limit != null ? limit : Integer.MAX_VALUE;
		final Set<ObjectId> notReachedIds = new HashSet<>();
		try (RevWalk walk = new RevWalk(repository)) {
			for (ObjectId id : to) {
				walk.markStart(walk.parseCommit(id));
			}
			for (ObjectId id : from) {
				walk.markUninteresting(walk.parseCommit(id));
			}
			for (RevCommit commit : walk) {
				if (cancelToken.isCancelled()) {
					return;
				}
				notReachedIds.add(commit.copy());
				if (notReached != null && notReached.size() < max) {
					notReached.add(ObjectIds.wrapId(commit.copy()));
				}
			}
		}
		catch (IOException e) {
			throw new RegistrationException(e);
		}
		if (reached == null || from.isEmpty()) {
			return;
		}
		try (RevWalk walk = new RevWalk(repository)) {
			for (ObjectId id : to) {
				walk.markStart(walk.parseCommit(id));
			}
			for (RevCommit commit : walk) {
				if (cancelToken.isCancelled() || reached.size() >= max) {
					return;
				}
				if (!notReachedIds.contains(commit)) {
					reached.add(ObjectIds.wrapId(commit.copy()));
				}
			}
		}
		catch (IOException e) {
			throw new RegistrationException(e);
		}
	}

	/**
	 * Whether the "from" commits reach every "to" commit.
	 */
	public boolean reachesTarget(@NotNull CancelToken cancelToken) throws NorteRexException {
		final List<ObjectId> missing = new ArrayList<>(to);
		try (RevWalk walk = new RevWalk(repository)) {
			for (ObjectId tip : from) {
				final RevCommit tipCommit = walk.parseCommit(tip);
				for (int i = missing.size() - 1; i >= 0; i--) {
					if (cancelToken.isCancelled()) {
						return false;
					}
					if (walk.isMergedInto(walk.parseCommit(missing.get(i)), tipCommit)) {
						missing.remove(i);
					}
				}
			}
		}
		catch (IOException e) {
			throw new NorteRexException(e);
		}
		return missing.isEmpty();
	}
}
