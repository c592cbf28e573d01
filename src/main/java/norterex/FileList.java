package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An unmodifiable list of file entries, in the order they were given; subclasses fix the kind of
 * entry and record what the entries have in common.
 */
public abstract class FileList {
	@NotNull private final List files;

	protected FileList(@NotNull Collection files) {
		// A copy, so later changes to the caller's collection do not show through.
		this.files = Collections.unmodifiableList(new ArrayList(files));
	}

	/** The entries, in their original order; the list cannot be modified. */
	@NotNull
	public final List getFiles() {
		return files;
	}

	public final boolean isEmpty() {
		return files.isEmpty();
	}
}
