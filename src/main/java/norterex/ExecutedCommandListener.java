/*
 * Callback that receives a command's argument list and an optional working directory; DUMMY
 * ignores both.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExecutedCommandListener {

    ExecutedCommandListener DUMMY = (dir, cmd) -> {
        // nothing
    };

    void showExecutedCommand(
        @Nullable final File workingDir,
        @NotNull final List<String> cmd);

}
