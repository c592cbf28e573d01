package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Passes the fixed local flag and dialog parent to every environment the wrapped factory creates.
 */
public class ClientEnvironmentFactory implements Scheduler, PrioritizedEnvironmentFactory {
    private final EnvironmentServices factory;
    private final boolean local;
    private final DialogParent listener;

    public ClientEnvironmentFactory(@NotNull final EnvironmentServices factory, final boolean local,
        @NotNull final DialogParent listener) {
        this.factory = factory;
        this.local = local;
        this.listener = listener;
    }

    @Override
    public ClientConfig createClientEnvironmentGlobals() {
        return factory.createGlobals(local, listener);
    }

    @Override
    @NotNull
    public ClientEnvironment createClientEnvironment(@NotNull final Repository4 repository) {
        // Plain environments are created with priority 0; use createPrioritizedEnvironment to pick
        // another.
        final ClientEnvironment environment =
            factory.createEnvironment(repository, 0, local, listener);

        return environment;
    }

    @Override
    @NotNull
    public ClientEnvironment createPrioritizedEnvironment(@NotNull final Repository4 repository, final int priority) {
        final ClientEnvironment environment = factory.createEnvironment(repository, priority, local, listener);

        return environment;
    }
}
