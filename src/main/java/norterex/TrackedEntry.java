package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A status entry read from the status tree of a repository.
 */
public class TrackedEntry implements StagedEntry {

	@NotNull
	private final UnixPath path;
	@NotNull
	private final EntryInfo info;
	private final boolean submodule;

	public TrackedEntry(@NotNull UnixPath path, @NotNull EntryInfo info, boolean submodule) {
		this.path = path;
		this.info = info;
		this.submodule = submodule;
	}

	@Override
	@NotNull
	public UnixPath getPath() {
		return path;
	}

	@Override
	@NotNull
	public EntryInfo getIndexStatus() {
		return info;
	}

	@Override
	public boolean hasExtraStatus() {
		return submodule;
	}
}
