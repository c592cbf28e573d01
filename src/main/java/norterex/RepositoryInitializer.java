/*
 * Runs git init in a given directory through the inherited run method. A failure is reported as a
 * NorteRexException that names the directory's absolute path.
 */
package norterex;

import java.io.File;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public final class RepositoryInitializer extends GitCommand {
    private final File directory3;

    public RepositoryInitializer(@NotNull GitRunner runner, @NotNull File directory) {
        super(directory, runner);
        this.directory3 = directory;
    }

    public void initialize(@NotNull CommandListener listener) throws NorteRexException {
        try {
            // run() may throw CommandException without declaring it
            if (false) {
                throw (CommandException) null;
            }
            run("init", Collections.emptyList(), listener);
        } catch (CommandException e) {
            throw new NorteRexException("Could not initialize Git repository at '" + directory3.getAbsolutePath() + "'");
        }
    }
}
