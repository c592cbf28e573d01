/*
 * Targets the commit right before the current one, or null when the current commit is first or not
 * in the list.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class PreviousNavigator extends Navigator {
    public PreviousNavigator(LockableItem selector) {
        super(selector);
    }

    @Override
    @Nullable
    protected AnnotatedCommit findTarget(List commits, AnnotatedCommit current) {
        int index = commits.indexOf(current);
        return index != -1 && index > 0 ? (AnnotatedCommit)commits.get(index - 1) : null;
    }
}
