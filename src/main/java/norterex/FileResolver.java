/*
 * Maps an element to a display name, a Changeset and, where one exists, a File.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileResolver {

	@NotNull
	String getDisplayName(@NotNull Object element);

	@NotNull
	Changeset resolveItem(@NotNull Object element);

	@Nullable
	File getFile(@NotNull Object element);

}
