package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One remote repository of a Mercurial repository: a name of the [paths] section and its location.
 */
public final class RemoteBranch {
	@NotNull
	private final String name;
	@NotNull
	private final RemoteLocation location;

	public RemoteBranch(@NotNull String name, @NotNull RemoteLocation location) {
		this.name = name;
		this.location = location;
	}

	@NotNull
	public String getName() {
		return name;
	}

	@NotNull
	public RemoteLocation getLocation() {
		return location;
	}
}
