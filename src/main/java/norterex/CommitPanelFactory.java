/*
 * Builds the commit-message panel as a SelectFromLogPanel. The static createPanel does the work,
 * while an instance keeps a LogContext and options so callers supply only the repository and
 * parent. A null repository yields a panel without a log source, which then reports commit
 * selection as not allowed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitPanelFactory {
    private final LogContext repository;
    private final ChangeStatus2 commitOptions;

    public static TextOption createPanel(@Nullable RepositoryRoot repository, @NotNull LogContext logContext,
            @NotNull ChangeStatus2 options, @NotNull DialogParent parent) {
        // Argument numbers are zero-based positions, so logContext is 1 even though repository
        // comes first and is not checked.
        if (logContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (options == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            // The log source covers the whole repository, starting at its root path.
            LogSource logModel = repository != null ? LogSource.of(new RepoPath(repository, UnixPath.ROOT)) : null;
            // parent is passed twice: once as the panel's own parent and once as the context later
            // used for the Select from Log dialog.
            return new SelectFromLogPanel(options, parent, logModel, logContext, parent);
        }
    }

    public CommitPanelFactory(@NotNull LogContext repository, @NotNull ChangeStatus2 commitOptions) {
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (commitOptions == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            this.repository = repository;
            this.commitOptions = commitOptions;
        }
    }

    /**
     * Delegates to the static factory with the stored context and options. The error names
     * argument 1 because that is parent's position here.
     */
    public TextOption createPanel(@Nullable RepositoryRoot repo, @NotNull DialogParent parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            return createPanel(repo, repository, commitOptions, parent);
        }
    }
}
