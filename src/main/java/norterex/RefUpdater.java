/*
 * Moves git refs through JGit's RefUpdate and turns each IOException into a GitException. A commit
 * writes the ref by forced update, a null commit deletes it, and a ref target turns it into a
 * symbolic link. The instance form holds a ref and commit for execute. applyChangeWithHandler
 * resolves the ref to its leaf. When HEAD sits on that leaf and the target is another commit, it
 * detaches HEAD, lets the MergeHandler reset and check out the target, relinks HEAD, and only then
 * moves the ref.
 */
package norterex;

import java.io.IOException;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefUpdater extends AbstractCommand {
	private final GitRef ref;
	private final CommitHash objectId;

	/**
	 * Deletes the ref, because a null commit takes the delete path in updateRefWithReflog.
	 */
	@Nullable
	public static CommitHash deleteRef(GitSvnRepository repo, GitRef ref) {
		return updateRef(repo, ref, null, true);
	}

	@Nullable
	public static CommitHash updateRef(GitSvnRepository repo, GitRef ref, CommitHash commit, boolean force) {
		return updateRefWithReflog(repo, ref, commit, force, null, null);
	}

	@Nullable
	@SneakyThrows
	public static CommitHash updateRefWithReflog(GitSvnRepository repo, GitRef ref, CommitHash commit, boolean force, PersonIdent ident, String message) {
		try {
			// The force flag goes to Repository.updateRef, whose boolean in JGit means detach:
			// true writes the named ref itself, false follows a symbolic ref and writes the ref at
			// its end.
			RefUpdate u = repo.getRepository().updateRef(ref.getRefType().getName(), force);

			ObjectId id = commit != null ? commit.getObjectId() : null;

			RefUpdate.Result res;
			// Reflog settings are applied only when an identity is given; with appendStatus true,
			// JGit adds the update outcome to the message.
			if (ident != null) {
				u.setRefLogIdent(ident);
				u.setRefLogMessage(message, true);
			}
			// A null id deletes the ref; otherwise forceUpdate moves it even when the new commit
			// does not descend from the old one, whatever the force argument says.
			if (id == null) {
				u.setForceUpdate(true);
				res = u.delete();
			} else {
				u.setNewObjectId(id);
				res = u.forceUpdate();
			}
			// Only these four results count as success; any other, such as a lock failure or
			// rejection, becomes an IOException and then a GitException.
			if (res != RefUpdate.Result.FAST_FORWARD
					&& res != RefUpdate.Result.FORCED
					&& res != RefUpdate.Result.NEW
					&& res != RefUpdate.Result.NO_CHANGE) {
				throw new IOException("Could not update '" + ref + "' to " + commit);
			}
			// Gives back the id the ref held before the change, which JGit leaves null when the
			// ref did not exist.
			return CommitHash.fromNullableId(u.getOldObjectId());
		} catch (IOException e) {
			throw GitException.wrap(e);
		}
	}

	public static void setHead(GitSvnRepository repo, GitRef ref) {
		linkSymbolicRef(repo, GitRef.HEAD, ref);
	}

	/**
	 * A commit target moves the ref without detaching, so a symbolic ref moves the ref it points
	 * to; a ref target links it.
	 */
	public static void applyChange(GitSvnRepository repo, GitRef ref, RefOrCommitId target) {
		if (target.isCommit()) {
			updateRef(repo, ref, target.getCommitId(), false);
		} else if (target.isRef()) {
			linkSymbolicRef(repo, ref, target.getRef());
		} else {
			throw new UnsupportedOperationException(); // Should not happen
		}
	}

	/**
	 * Updating HEAD while it links to refs/heads/main therefore moves refs/heads/main; resolving
	 * can throw CommitParseException through toRef.
	 */
	public static void applyChangeWithHandler(
			@NotNull GitSvnRepository repo,
			@NotNull GitRef refToUpdate,
			@NotNull RefOrCommitId target,
			@NotNull MergeHandler mergeHandler) {
		// resolve nested symbolic refs
		GitRef leaf = resolveSymbolic(repo, refToUpdate);
		applyWithRollback(repo, leaf, target, mergeHandler);
	}

	public RefUpdater(GitSvnRepository repo, GitRef ref, CommitHash objectId) {
		super(repo);
		this.ref = ref;
		this.objectId = objectId;
	}

	@Override
	public void execute(ProgressListener2 monitor) {
		// Non-detached update; a null commit deletes the ref.
		updateRef(this.repository, this.ref, this.objectId, false);
	}

	@Override
	protected void prepare() {
		Diagnostics.assertTrue(this.ref != null);
	}

	/*
	 * Updates ref, first letting the handler apply the target while HEAD is checked out on that ref.
	 */
	private static void applyWithRollback(
			@NotNull GitSvnRepository repo,
			@NotNull GitRef refToUpdate,
			@NotNull RefOrCommitId target,
			@NotNull MergeHandler mergeHandler
	) {
		// The HEAD handling finishes first, so HEAD is linked back to the branch before the branch
		// moves to the target.
		updateHeadGuarded(repo, refToUpdate, target, mergeHandler);

		applyChange(repo, refToUpdate, target);
	}

	@SneakyThrows
	private static GitRef resolveSymbolic(GitSvnRepository repo, GitRef ref) {
		// getLeaf follows symbolic links to the final ref, whose name then goes through
		// GitRefName.toRef.
		Ref refRef = findLeafRef(repo.getRepository(), ref);
		return GitRefName.of(refRef.getName()).toRef();
	}

	/*
	 * If HEAD resolves to the given ref and target points to a different commit than HEAD,
	 * points HEAD directly at its current commit, lets the handler apply the target
	 * and afterwards restores HEAD's previous target.
	 */
	private static void updateHeadGuarded(
			@NotNull GitSvnRepository repo,
			@NotNull GitRef refToUpdate,
			@NotNull RefOrCommitId target,
			@NotNull MergeHandler mergeHandler) {
		if (!isHeadAt(repo, refToUpdate)) {
			return;
		}

		CommitHash currentCommit = repo.findRefCommit(GitRef.HEAD);

		// Example: a target ref whose tip is the commit HEAD already holds resolves equal, so
		// nothing is reset or checked out.
		if (sameTarget(repo, new RefOrCommitId(currentCommit), target)) {
			return;
		}

		mergeHandler.resetHard(repo);

		// HEAD's target must be read before restoreRef detaches it; afterwards HEAD would yield a
		// bare commit and the link to the branch would be lost.
		RefOrCommitId headTarget = repo.findRef(GitRef.HEAD);

		// Detach flag true writes HEAD itself at its current commit, so the checkout below does
		// not go through the branch ref.
		restoreRef(repo, currentCommit);

		notifyApply(repo, target, mergeHandler);

		// Relinks HEAD to its saved ref, or writes the saved commit if HEAD held one.
		applyToHead(repo, headTarget);
	}

	@SneakyThrows
	private static boolean sameTarget(@NotNull GitSvnRepository repo, @NotNull RefOrCommitId a, @NotNull RefOrCommitId b) {
		// for symbolic refs, we might get the same commit hash
		return GitUtils.resolveRevision(repo, a).equals(GitUtils.resolveRevision(repo, b));
	}

	private static void restoreRef(
			@NotNull GitSvnRepository repo,
			@NotNull CommitHash commitHash) {
		updateRef(repo, GitRef.HEAD, commitHash, true);
	}

	private static void applyToHead(@NotNull GitSvnRepository repo, @NotNull RefOrCommitId target) {
		applyChange(repo, GitRef.HEAD, target);
	}

	@SneakyThrows
	private static void notifyApply(
			@NotNull GitSvnRepository repo,
			@NotNull RefOrCommitId target,
			@NotNull MergeHandler mergeHandler) {
		try {
			// applyMerge() throws IOException without declaring it; this lets the catch below compile
			if (false) {
				throw (IOException) null;
			}
			// If checkout throws, applyToHead is not reached and HEAD stays detached.
			mergeHandler.checkoutRef(repo, target, true);
		} catch (IOException e) {
			throw GitException.wrap(e);
		}
	}

	/*
	 * Returns true if HEAD and given ref indirectly point to the same ref.
	 */
	private static boolean isHeadAt(@NotNull GitSvnRepository repo, @NotNull GitRef ref) {
		Repository repo_ = repo.getRepository();

		// Example: with HEAD linked to refs/heads/main and ref set to main, both leaves are
		// refs/heads/main and the Refs are compared with equals.
		Ref targetRef = findLeafRef(repo_, ref);
		Ref head = findLeafRef(repo_, GitRef.HEAD);

		return head.equals(targetRef);

	}

	@SneakyThrows
	private static Ref findLeafRef(Repository repo_, GitRef ref) {
		Ref targetRef;
		try {
			targetRef = repo_.findRef(ref.getRefType().getName()).getLeaf();
		} catch (IOException e) {
			throw GitException.wrap(e);
		}
		return targetRef;
	}

	@SneakyThrows
	private static void linkSymbolicRef(GitSvnRepository repo, GitRef ref, GitRef toRef) {
		try {
			// Identity comparison: only the same GitRef instance skips linking a ref to itself.
			if (toRef == ref) {
				return;
			}
			RefUpdate u = repo.getRepository().updateRef(ref.getRefType().getName());
			RefUpdate.Result res = u.link(toRef.getRefType().getName());
			if (
					res != RefUpdate.Result.FAST_FORWARD
							&& res != RefUpdate.Result.FORCED
							&& res != RefUpdate.Result.NEW
							&& res != RefUpdate.Result.NO_CHANGE) {
				throw new IOException("Could not update HEAD to " + toRef);
			}
		} catch (IOException e) {
			throw GitException.wrap(e);
		}
	}

}
