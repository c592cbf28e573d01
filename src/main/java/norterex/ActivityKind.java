/*
 * Hosting info variant that adds a ClientMatcher to the provider, URL, ref and optional fetch ref
 * stored by RepositoryHostingInfo; the matcher is fixed at construction and returned as is.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hosting info whose commit is given by a {@link ClientMatcher}.
 */
public final class ActivityKind extends RepositoryHostingInfo {

	private final ClientMatcher matcher;

	public ActivityKind(@NotNull RepositoryIdentity provider, @Nullable RemoteLocation url, @NotNull BranchName ref, @Nullable BranchName fetchRef, @NotNull ClientMatcher matcher) {
		super(provider, url, ref, fetchRef);
		this.matcher = matcher;
	}

	@NotNull
	public ClientMatcher getMatcher() {
		return matcher;
	}
}
