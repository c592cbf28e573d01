/*
 * Creates a ClientEnvironment for a repository; DUMMY throws RegistrationException on every call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface EnvironmentFactory {
    EnvironmentFactory DUMMY = (repository) -> {
        throw new RegistrationException();
    };

    @NotNull
    ClientEnvironment createClientEnvironment(@NotNull RepositoryRoot repository);
}
