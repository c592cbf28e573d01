/*
 * Base for hosting info: it stores a provider, an optional URL, a ref and an optional fetch ref,
 * and offers static lookups that tie such info to one of a repository's remotes.
 * findMatchingRemote returns the first remote whose URL has the same host, with subdomains
 * ignored, and the same last two path segments; findMatchingRef then builds a remote-branch name
 * from that remote.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RepositoryHostingInfo {

	private final BranchName fetchRef;

	private final RepositoryIdentity provider;
	private final RemoteLocation url;
	private final BranchName ref;

	@Nullable
	public static RemoteRef findMatchingRemote(@NotNull RepositoryHostingInfo host, @NotNull RemoteInfo info) {
		for (RemoteRef remote : info.getRemotes()) {
			RemoteLocation remoteUrl = remote.getUrl();
			RemoteLocation hostUrl = host.getUrl();

			// A null host URL can match no remote, so the loop ends and null is returned. Example:
			// hosts a.site.com and site.com both reduce to site.com, and paths /Team/App.git and
			// /team/app both give team/app, so they match.
			if (hostUrl != null
					&& BitbucketConfigBase.isSameHost(remoteUrl, hostUrl, true)
					&& Objects.equals(repositoryNameOf(remoteUrl), repositoryNameOf(hostUrl))) {
				return remote;
			}
		}

		return null;
	}

	@Nullable
	public static BranchName findMatchingRef(@NotNull RepositoryHostingInfo host, @NotNull RemoteInfo info) {
		RemoteRef remote = findMatchingRemote(host, info);
		if (remote == null) {
			return null;
		}

		// Uses the ref's title, not its full name, under the matched remote's name.
		return BranchName.remoteBranch(remote.getName(), host.getRef().getTitle());
	}

	protected RepositoryHostingInfo(@NotNull RepositoryIdentity provider, @Nullable RemoteLocation url, @NotNull BranchName ref, @Nullable BranchName fetchRef) {
		// The ref must have a name; this check runs before any field is assigned.
		Assertions.checkNotNull(ref.refName());

		this.provider = provider;
		this.url = url;
		this.ref = ref;
		this.fetchRef = fetchRef;
	}


	@Override
	public String toString() {
		return provider + " (url=" + url + ";ref=" + ref + ";fetchRef=" + fetchRef + ")";
	}

	@NotNull
	public final RepositoryIdentity getProvider() {
		return provider;
	}

	@Nullable
	public final RemoteLocation getUrl() {
		return url;
	}

	@NotNull
	public final BranchName getRef() {
		return ref;
	}

	@Nullable
	public final BranchName getFetchRef() {
		return fetchRef;
	}

	/**
	 * Returns the repository name of the given URL: the last two segments of the lower-cased path,
	 * without a trailing ".git".
	 *
	 * @param url URL of repository.
	 * @return Name of repository.
	 */
	@NotNull
	private static String repositoryNameOf(@NotNull RemoteLocation url) {
		// Example: /Org/Group/Repo.git becomes org/group/repo.git, then group/repo.git once only
		// the last two segments are kept, then group/repo.
		String s = url.getPath(false).toLowerCase();

		if (s.startsWith("/")) {
			s = s.substring(1);
		}

		int lastIndex = s.lastIndexOf("/");
		if (lastIndex >= 0) {
			// With a single segment, prevIndex is -1 and the whole path is kept.
			int prevIndex = s.lastIndexOf("/", lastIndex - 1);
			if (prevIndex >= 0) {
				s = s.substring(prevIndex + 1);
			}
		}

		if (s.endsWith(".git")) {
			s = s.substring(0, s.length() - 4);
		}
		return s;
	}
}
