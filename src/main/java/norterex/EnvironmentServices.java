package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates client environments and their global configuration.
 */
public interface EnvironmentServices {

    /**
     * Creates the global client configuration instance.
     */
    @NotNull
    ClientConfig createGlobals(boolean autoSave, @NotNull DialogParent listener);

    /**
     * Creates the environment for the given repository.
     *
     * @param repository the repository
     * @param level the level for the environment
     */
    @NotNull
    ClientEnvironment createEnvironment(
        @NotNull RepositoryRoot repository, int level, boolean autoSave,
        @NotNull DialogParent listener);

}
