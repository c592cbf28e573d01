/*
 * Extends the factory with a priority argument for environments opened through a prioritizing
 * pool.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface PrioritizedEnvironmentFactory extends EnvironmentFactory {
    @NotNull
    ClientEnvironment createPrioritizedEnvironment(@NotNull RepositoryRoot repository, int priority);
}
