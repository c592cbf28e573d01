package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This interface provides status information about files.
 */
public interface FileStatusSource {
	/**
	 * Retrieve the status information about a certain file.
	 *
	 * @param file that identifies an element in a file/directory tree
	 * @return the information or <code>null</code> if not known/applicable.
	 */
	@Nullable
	FileStatus4 getStatus(@NotNull File file, boolean s);

	/**
	 * @param file that identifies an element in a file/directory tree
	 */
	boolean isTracked(@NotNull File file);

	/**
	 * Implementation that knows no files
	 */
	FileStatusSource NONE = new NullFileStatusSource();

	/**
	 * A Callback5 gets no change details, so it has to ask getStatus again after being invoked.
	 */
	void addListener(@NotNull Callback5 s);

	/**
	 * Takes the listener given to addListener; NONE ignores both calls.
	 */
	void removeListener(@NotNull Callback5 s);
}
