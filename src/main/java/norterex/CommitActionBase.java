package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Common base for commit-list actions; it adds a non-null selection guard on top of ContextAction.
 */
abstract class CommitActionBase<T extends CommitSelectionModel> extends ContextAction<T> {
    protected CommitActionBase(@NotNull T selection) {
        super(selection);
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
    }
}
