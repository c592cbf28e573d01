package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the environment to run commands for a repository in.
 */
public interface EnvironmentProvider {
    @NotNull
    ClientEnvironment createEnvironment(@NotNull Repository4 repository, int priority, boolean background,
        @NotNull DialogParent parent);
}
