/*
 * Runs git flow subcommands in a repository. getFlowVersion runs "git flow version" with all
 * streams held in memory and returns the trimmed UTF-8 stdout, or null on a non-zero exit.
 * runFlowCommand passes the subcommand and its options as arguments to the inherited run.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitFlowRunner extends FileCommand {
    public GitFlowRunner(@NotNull final RepositoryRoot context, @NotNull final GitRunner executor) {
        super(context, executor);
    }

    @Nullable
    public static String getFlowVersion(@NotNull final GitExecutable executor) {
        final GitCommand command = new GitCommand(executor.getDirectory().getParentFile(), executor);
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        final ByteArrayOutputStream error = new ByteArrayOutputStream();
        // Stdin is empty, so the command sees end of input at once if it reads.
        final ByteArrayInputStream input = new ByteArrayInputStream(new byte[0]);
        final int exitCode = command.runWithHandler("flow", Arrays.asList("version"),
                new BufferedProcessStreams(output, error, input), CancelToken.NEVER,
                ExecutedCommandListener.DUMMY);
        if (exitCode != 0) {
            return null;
        }

        // trim drops the trailing newline and surrounding blanks from the printed version.
        return new String(output.toByteArray(), StandardCharsets.UTF_8).trim();
    }

    public void runFlowCommand(@NotNull final String command, @NotNull final List<String> options,
            @NotNull final CommandListener listener) {
        final List<String> allOptions = new ArrayList<String>();
        allOptions.add(command);
        allOptions.addAll(options);
        // The subcommand goes first: command "feature" with options [start, x] runs git flow
        // feature start x.
        run("flow", allOptions, listener, true, null, null, null);
    }
}
