package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An entry of the repository status: its path, what changed in the index, and whether it is a
 * submodule.
 */
public interface StagedEntry {

	@NotNull
	UnixPath getPath();

	@NotNull
	EntryInfo getIndexStatus();

	/**
	 * @return whether the entry is a submodule, whose status is reported apart from the file's
	 */
	boolean hasExtraStatus();
}
