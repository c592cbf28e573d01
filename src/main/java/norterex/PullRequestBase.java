/*
 * Hosting info variant that adds a ClientSource to the provider, URL, ref and optional fetch ref
 * stored by RepositoryHostingInfo, so a client can be created from it on demand.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hosting info whose commit is given by a {@link ClientSource}.
 */
public final class PullRequestBase extends RepositoryHostingInfo {

	private final ClientSource clientSource;

	public PullRequestBase(@NotNull RepositoryIdentity provider, @Nullable RemoteLocation url, @NotNull BranchName ref, @Nullable BranchName fetchRef, @NotNull ClientSource clientSource) {
		super(provider, url, ref, fetchRef);
		this.clientSource = clientSource;
	}

	@NotNull
	public ClientSource getClientSource() {
		return clientSource;
	}
}
