/*
 * Factory that builds non-null LogRootSettings for a given repository root.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface LogRootSettingsProvider {

	@NotNull
	LogRootSettings create(@NotNull RepositoryRoot repository);
}
