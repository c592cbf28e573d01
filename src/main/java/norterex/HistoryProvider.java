/*
 * Session factory that hands each request to a RevisionResolver together with the dialog parent
 * fixed at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class HistoryProvider implements PrioritizedSessionFactory {
    private final RevisionResolver resolver;
    private final DialogParent dialogParent;

    public HistoryProvider(RevisionResolver resolver, DialogParent options) {
        this.resolver = resolver;
        this.dialogParent = options;
    }

    @Override // norterex.PrioritizedSessionFactory
    public CommandSession create(@NotNull RepositoryRoot repo) {
        // Uses 0 as the int argument, so create(repo) makes the same resolver call as create(repo,
        // 0).
        return this.resolver.resolve(repo, 0, this.dialogParent);
    }

    @NotNull
    @Override // norterex.PrioritizedSessionFactory
    public CommandSession create(@NotNull RepositoryRoot repo, int part) {
        // The int argument is passed through unchanged, with no range check here.
        CommandSession session = this.resolver.resolve(repo, part, this.dialogParent);
        return session;
    }
}
