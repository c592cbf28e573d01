/*
 * Adapts a RevisionResolver into a PrioritizedSessionFactory: each create call forwards the root,
 * a priority and the stored dialog parent to resolve, and the single-argument form uses priority
 * 0.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CommitWalkerFactory implements PrioritizedSessionFactory {

    final RevisionResolver walkerSource;
    final DialogParent context;

    CommitWalkerFactory(RevisionResolver walkerSource, DialogParent context) {
        this.walkerSource = walkerSource;
        this.context = context;
    }

    @Override
    public CommandSession create(@NotNull RepositoryRoot param1) {
        return walkerSource.resolve(param1, 0, context);
    }

    @Override
    public CommandSession create(RepositoryRoot param1, int priority) {
        return walkerSource.resolve(param1, priority, context);
    }
}
