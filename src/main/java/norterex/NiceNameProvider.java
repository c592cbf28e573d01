/*
 * Gives a display name for an id in a repository, or null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NiceNameProvider {

	@Nullable
	String getNiceName(@NotNull RepositoryRoot repo, @NotNull TextSource2 id);
}
