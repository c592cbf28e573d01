/*
 * Amends the repository's latest commit with a new message as a queued single-repository task.
 * executeOn logs and then calls the static setCommitMessage, which builds the full text and passes
 * it to amendWithMessage on the commit command.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SetCommitMessageOperation extends SingleRepositoryTask {
    private static final Logger2 log = LoggerFactory.getLogger("norterex.command");

    private final String message;
    private final String body;

    public static void setCommitMessage(@NotNull String message, @Nullable String body, ClientEnvironment environment, CommandListener listener, ProgressMonitor monitor) throws NorteRexException {

        StringBuilder builder = new StringBuilder();
        builder.append(message);
        // The body is appended straight after the message with no separator added, and a null or
        // empty body is skipped: message "Fix" with body "\n\nDetails" gives "Fix\n\nDetails".
        if (body != null && body.length() > 0) {
            builder.append(body);
        }

        String fullMessage = builder.toString();
        environment.getGitCommitCommand().amendWithMessage(fullMessage, listener);
    }

    public SetCommitMessageOperation(@NotNull GitRepoSnapshot repository, @NotNull String message, @Nullable String body) {
        super(repository);
        this.message = message;
        this.body = body;
    }

    @Override
    @Nullable
    protected EdtResult executeOn(@NotNull Changeset changeset, @NotNull ClientEnvironment environment, @NotNull OutputLineSink output, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) throws NorteRexException {

        log.debug("Set commit message for " + changeset + " to " + this.message);
        setCommitMessage(this.message, this.body, environment, output.getOutputMode(), monitor);
        return null;
    }
}
