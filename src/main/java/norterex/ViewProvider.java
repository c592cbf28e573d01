package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * View provider: what the push actions of a repository view need from it, namely its config
 * access, the factory of its environments, the owner that push options come from, and the tree
 * context of a repository.
 */
public interface ViewProvider extends RepositoryContext {
	@NotNull
	HasChanges getConfigAccess();

	@NotNull
	EnvironmentFactory getEnvironment();

	@NotNull
	BugtrackerContext getOwner();

	@NotNull
	TreeContext createTreeContext(@Nullable RepositoryRoot repository);
}
