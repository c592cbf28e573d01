/*
 * Targets the commit right after the current one, or null when the current commit is last or not
 * in the list.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class NextNavigator extends Navigator {
    public NextNavigator(LockableItem selector) {
        super(selector);
    }

    @Override
    @Nullable
    protected AnnotatedCommit findTarget(List commits, AnnotatedCommit current) {
        int index = commits.indexOf(current);
        return index != -1 && index < commits.size() - 1 ? (AnnotatedCommit)commits.get(index + 1) : null;
    }
}
