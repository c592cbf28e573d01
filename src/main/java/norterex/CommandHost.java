/*
 * Task scheduler that also takes startable listeners and a command runner, executes a command
 * source with an output source, and reports whether it is busy.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommandHost extends TaskScheduler {
    void addListener(@NotNull Startable listener);

    void setRunner(@NotNull CommandRunner2<EnvironmentFactory> runner);

    void execute(@NotNull CommandSource source,
                 @NotNull OutputSource outputSource);

    boolean isBusy();
}
