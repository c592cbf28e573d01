/*
 * Targets the first commit, or null when the current commit is already first or is absent, where
 * indexOf gives 0 or -1.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class FirstNavigator extends Navigator {
    public FirstNavigator(LockableItem selector) {
        super(selector);
    }

    @Override
    @Nullable
    protected AnnotatedCommit findTarget(List commits, AnnotatedCommit current) {
        return commits.indexOf(current) > 0 ? (AnnotatedCommit)commits.get(0) : null;
    }
}
