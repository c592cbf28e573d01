package norterex;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Git branch names.
 *
 * <p>
 * Full text name of a git reference (which can be a branch, tag, ...)
 *
 */
public final class BranchName implements TitledEntry, MergeInfo {
	/**
	 * A reference pointing to the currently active branch.
	 *
	 */
	@NotNull
	public static final BranchName head = new BranchName("HEAD");

	/**
	 * The branch before the last operation that changed the ref.
	 *
	 */
	@NotNull
	public static final BranchName origHead = new BranchName("ORIG_HEAD");

	/**
	 * The reference to the main development branch.
	 *
	 */
	@NotNull
	public static final BranchName master = branch("master");

	/**
	 * The reference to stashed changes.
	 *
	 */
	@NotNull
	public static final BranchName stash = new BranchName("refs/stash");

	/**
	 * Stands for every local branch, "refs/heads/*", as push ref specs match it.
	 */
	@NotNull
	public static final BranchName WILDCARD = branch("*");

	/**
	 * All names derive from fullName. shortName drops the namespace prefix, bareName also drops
	 * the remote, and leafName is the part after the last slash.
	 */
	@NotNull private final String fullName;
	@NotNull private final String shortName;
	@NotNull private final String bareName;
	@NotNull private final String leafName;

	/**
	 * Set only for refs/remotes/<remote>/... names.
	 */
	@Nullable private final String remoteName;

	public static String displayNameOf(Pathed ref) {
		if (ref instanceof BranchName) {
			return ((BranchName) ref).getTitle();
		} else {
			return ref.getPath();
		}
	}

	public static String shortNameOf(Pathed ref) {
		if (ref instanceof BranchName) {
			// Unlike the instance method getTitle(), this returns the bare name, so a remote
			// branch loses its remote part.
			return ((BranchName) ref).bareName;
		}
		if (ref instanceof LabeledValue) {
			return ShortSha.shortenSource(((LabeledValue) ref).getSource());
		}
		return ref.getPath();
	}

	public static List sortedByName(Collection refs) {
		// Sorts by short name. Every element must be a BranchName.
		return CollectionUtils.sortedCopy(refs, (Comparator<BranchName>) (o1, o2) -> Comparisons.compareNullable(o1.shortName, o2.shortName));
	}

	@NotNull
	public static BranchName of(@NotNull String fullName) {
		BranchName name;
		// "HEAD" always maps to the shared constant, so callers may test for it with ==.
		if ("HEAD".equals(fullName)) {
			name = head;
		} else {
			name = new BranchName(fullName);
		}
		return name;
	}

	@NotNull
	public static BranchName branch(@NotNull String shortName) {
		return new BranchName("refs/heads/" + shortName);
	}

	@NotNull
	public static BranchName remoteBranch(@NotNull String remoteName, @NotNull String shortName) {
		return new BranchName("refs/remotes/" + remoteName + "/" + shortName);
	}

	@NotNull
	public static BranchName tag(@NotNull String shortName) {
		return new BranchName("refs/tags/" + shortName);
	}

	public static boolean isValidName(@NotNull String fullName) {
		return Repository.isValidRefName(fullName);
	}

	public static boolean isMeta(@NotNull BranchName branch) {
		return branch.fullName.startsWith("refs/meta/");
	}

	/**
	 * Example: "refs/remotes/origin/some/branch" gives shortName "origin/some/branch", remoteName
	 * "origin", bareName "some/branch" and leafName "branch".
	 */
	private BranchName(@NotNull String fullName) {
		this.fullName = fullName;

		final String prefix;
		// The specific prefixes must be checked before the generic "refs/". Otherwise
		// "refs/heads/x" would get the short name "heads/x".
		if (fullName.startsWith("refs/heads/")) {
			prefix = "refs/heads/";
		} else if (fullName.startsWith("refs/remotes/")) {
			prefix = "refs/remotes/";
		} else if (fullName.startsWith("refs/tags/")) {
			prefix = "refs/tags/";
		} else if (fullName.startsWith("refs/")) {
			prefix = "refs/";
		} else {
			prefix = "";
		}
		this.shortName = fullName.substring(prefix.length());

		String remoteName = null;
		String remotePart = prefix;
		if (this.fullName.startsWith("refs/remotes/")) {
			final int p = shortName.indexOf("/");
			// Without a slash after the remote part there is no remote. "refs/remotes/git-svn"
			// keeps remoteName null and bareName "git-svn".
			if (p > 0) {
				remoteName = shortName.substring(0, p);
				remotePart += remoteName + "/";
			}
		}
		this.remoteName = remoteName;
		this.bareName = fullName.substring(remotePart.length());

		final int p = fullName.lastIndexOf("/");
		if (p >= 0) {
			this.leafName = fullName.substring(p + 1);
		} else {
			this.leafName = fullName;
		}
	}

	@Override
	public @NotNull String getPath() {
		return fullName;
	}

	@Override
	public @NotNull String getLabel() {
		return bareName;
	}

	@Override
	public int hashCode() {
		// shortName follows from fullName, so equal full names always mean equal objects.
		return 31 * fullName.hashCode() + shortName.hashCode();
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (obj != null && obj.getClass() == getClass()) {
			BranchName other = (BranchName) obj;
			return fullName.equals(other.fullName) && shortName.equals(other.shortName);
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("CgCommitRef");
		sb.append("[");
		sb.append(fullName);
		sb.append(']');
		return sb.toString();
	}

	@NotNull
	public String refName() {
		return fullName;
	}

	@Override
	@NotNull
	public String getTitle() {
		return shortName;
	}

	/** "refs/remotes/origin/some/branch" is "some/branch" */
	@NotNull
	public String bareNameInRemote() {
		return bareName;
	}

	/** "refs/remotes/origin/some/branch" is "branch" */
	@NotNull
	public String leafNameOf() {
		return leafName;
	}

	/**
	 * Gets the remote namespace or null in case of local branches or tags.
	 * <p>
	 * Returns "origin" for "refs/remotes/origin/some/branch".
	 *
	 */
	@Nullable
	public NamedItem remote() {
		if (remoteName != null) {
			return new NamedItem(remoteName);
		}
		return null;
	}

	/**
	 * Gets the remote namespace.
	 *
	 * @throws NorteRexException - if this is not a branch located in a remote namespace.
	 */
	@NotNull
	public NamedItem requireRemote() throws NorteRexException {
		if (remoteName == null) {
			throw new NorteRexException("Branch '" + this + "' has no remote-part.");
		}
		return new NamedItem(remoteName);
	}

	/** Tells whether this ref is located in the refs/heads/ namespace. */
	public boolean isBranch() {
		return fullName.startsWith("refs/heads/");
	}

	/**
	 * Tells whether this ref is located in a remote namespace like refs/remotes/origin/master.
	 *
	 * @param orGitSvn - whether to include the git-svn pseudo remote branch refs/remotes/git-svn
	 */
	public boolean isRemoteTracking(boolean orGitSvn) {
		// git-svn has no remote name, so it counts only when asked for explicitly.
		if (orGitSvn && isGitSvn()) {
			return true;
		} else {
			return remoteName != null;
		}
	}

	/** Tells whether this ref is the git-svn pseudo remote branch "refs/remotes/git-svn". */
	public boolean isGitSvn() {
		return fullName.equals("refs/remotes/git-svn");
	}

	/** Tells whether this ref can be pushed as it is: a local branch or the "HEAD" reference. */
	public boolean isPushable() {
		return isBranch() || isHead();
	}

	/** Tells whether this ref is located in the refs/tags/ namespace. */
	public boolean isTag() {
		return fullName.startsWith("refs/tags/");
	}

	/** Tells whether this is the "HEAD" reference. */
	public boolean isHead() {
		return fullName.equals(head.fullName);
	}

	/** Tells whether this ref is either local or remote tracking (without head). */
	public boolean isBranchOrRemote() {
		return isBranch() || isRemoteTracking(true);
	}

	/** Tells whether this ref is a remote pseudo head like origin/HEAD. */
	public boolean isRemoteHead() {
		// For example "refs/remotes/origin/HEAD", whose short name is "origin/HEAD".
		return isRemoteTracking(true) && shortName.endsWith("/HEAD");
	}

	/** Whether this is neither a branch, tag nor the "HEAD" reference. */
	public boolean isOther() {
		return !isHead() && !isBranchOrRemote() && !isTag();
	}
}
