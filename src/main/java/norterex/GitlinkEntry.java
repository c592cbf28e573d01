package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A gitlink of the index or HEAD: the path at which a submodule is committed.
 */
public final class GitlinkEntry {

	@NotNull
	private final UnixPath path;

	public GitlinkEntry(@NotNull UnixPath path) {
		this.path = path;
	}

	@NotNull
	public UnixPath getPath() {
		return path;
	}

	@Override
	public String toString() {
		return path.toString();
	}
}
