package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hosting info whose commit is given by a {@link CommitMatcher}.
 */
public final class ActivityKind extends RepositoryHostingInfo {

	private final CommitMatcher matcher;

	/**
	 * The matcher decides which client counts as this hosting info's commit.
	 */
	public ActivityKind(@NotNull RepositoryIdentity provider, @Nullable RemoteLocation url, @NotNull BranchName ref, @Nullable BranchName fetchRef, @NotNull CommitMatcher matcher) {
		super(provider, url, ref, fetchRef);
		this.matcher = matcher;
	}

	@NotNull
	public CommitMatcher getMatcher() {
		return matcher;
	}
}
