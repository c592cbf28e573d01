/*
 * Creates client environments and their globals by forwarding each call to EnvironmentServices.
 * Every call adds the local flag and the dialog parent that were fixed at construction. The plain
 * createClientEnvironment is the prioritized variant with priority 0.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ClientEnvironmentFactory implements Scheduler, PrioritizedEnvironmentFactory {
    private final EnvironmentServices factory;
    private final boolean local;
    private final DialogParent dialogParent;

    public ClientEnvironmentFactory(@NotNull final EnvironmentServices factory, final boolean local,
        @NotNull final DialogParent listener) {
        this.factory = factory;
        this.local = local;
        this.dialogParent = listener;
    }

    @Override
    public ClientConfig createClientEnvironmentGlobals() {
        return factory.createGlobals(local, dialogParent);
    }

    @Override
    @NotNull
    public ClientEnvironment createClientEnvironment(@NotNull final RepositoryRoot repository) {
        // Priority 0 is the fixed value used for callers that do not pick one.
        final ClientEnvironment environment =
            factory.createEnvironment(repository, 0, local, dialogParent);

        return environment;
    }

    @Override
    @NotNull
    public ClientEnvironment createPrioritizedEnvironment(@NotNull final RepositoryRoot repository, final int priority) {
        final ClientEnvironment environment = factory.createEnvironment(repository, priority, local, dialogParent);

        return environment;
    }
}
