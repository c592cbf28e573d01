/*
 * One preparatory action, run before a pull request is merged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

interface IntegrationStep {
    void run(
        @NotNull CommandListener options,
        @NotNull ClientEnvironment environment,
        @NotNull CancelToken cancel
    ) throws NorteRexException;
}
