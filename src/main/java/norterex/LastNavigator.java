/*
 * Targets the last commit, or null when the current commit is already last; an absent current, at
 * index -1, still yields the last commit of a nonempty list.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class LastNavigator extends Navigator {
    public LastNavigator(LockableItem selector) {
        super(selector);
    }

    @Override
    @Nullable
    protected AnnotatedCommit findTarget(List commits, AnnotatedCommit current) {
        return commits.indexOf(current) < commits.size() - 1 ? (AnnotatedCommit)commits.get(commits.size() - 1) : null;
    }
}
