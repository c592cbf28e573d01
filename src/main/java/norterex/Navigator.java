/*
 * Base for actions that jump the lock item's current commit: a subclass picks a target from the
 * item list and a commit. matchesCommit enables the action only when a target exists, and
 * setCommit stores the target through setCurrent. register runs after the model field is set.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class Navigator extends MatchingCommitAction {
    private final LockableItem model;

    @Nullable
    protected abstract AnnotatedCommit findTarget(List commits, AnnotatedCommit current);

    Navigator(LockableItem selector) {
        super(selector);
        this.model = selector;
        this.register();
    }

    @Override
    protected void setCommit(AnnotatedCommit current) {
        this.model.setCurrent(this.findTarget(this.model.getItems(), current));
    }

    @Override
    protected boolean matchesCommit(AnnotatedCommit commit) {
        return this.findTarget(this.model.getItems(), commit) != null;
    }
}
