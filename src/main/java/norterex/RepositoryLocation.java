/*
 * Immutable pairing of a repository id with its server location, an optional owner string and an
 * optional parent repository, exposed as a server selection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryLocation implements ServerSelection {

	private final RepositoryId2 repositoryId;
	private final String owner;
	private final RemoteLocation url;

	private final RepositoryId2 parent;

	
	public RepositoryLocation(@NotNull RepositoryId2 repositoryId, @Nullable String owner,
													 @NotNull RemoteLocation url, @Nullable RepositoryId2 parent) {

		this.repositoryId = repositoryId;
		this.owner = owner;
		this.url = url;

		this.parent = parent;
	}


	/**
	 * Repository ids print as owner/name, so owner "x" with id proj/repo gives "x/proj/repo"; a
	 * null owner prints as "null".
	 */
	public String toString() {
		return owner + '/' + repositoryId;
	}

	
	@Override
	@NotNull
	public RemoteLocation getServer() {
		return url;
	}

	@Override
	@NotNull
	public String getLabel() {
		return repositoryId.getDisplayName();
	}

	@NotNull
	public RepositoryId2 getRepositoryId() {
		return repositoryId;
	}
	
	@Nullable
	public RepositoryId2 getParent() {
		return parent;
	}

}
