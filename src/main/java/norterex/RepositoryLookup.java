/*
 * Adapts RepositoryServices to PrioritizedSessionFactory. Each create call builds a fresh
 * CommandEnvironment for the stored dialog parent and wraps it, with the root, in a new
 * CommandSession.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

import lombok.SneakyThrows;

class RepositoryLookup implements PrioritizedSessionFactory {
    private final RepositoryServices repository;
    private final DialogParent dialogParent;

    public RepositoryLookup(RepositoryServices repository, DialogParent revisionSpec) {
        this.repository = repository;
        this.dialogParent = revisionSpec;
    }

    @Override
    @SneakyThrows
    public CommandSession create(@NotNull RepositoryRoot clientContext) {
        if (clientContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        return new CommandSession(clientContext, this.repository.createEnvironment(this.dialogParent), 0);
    }

    @Override
    @SneakyThrows
    public CommandSession create(RepositoryRoot clientContext, int priority) {
        return new CommandSession(clientContext, this.repository.createEnvironment(this.dialogParent), priority);
    }
}
