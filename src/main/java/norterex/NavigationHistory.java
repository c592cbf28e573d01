package norterex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.NotNull;

/**
 * Goes back to the commit that was shown before the last move of the annotate view to another
 * commit; each call steps one move further back.
 */
public final class NavigationHistory extends AbstractLockAction {
    private final Deque<AnnotatedCommit> history = new ArrayDeque<>();
    private AnnotatedCommit shown;
    private boolean undoing;

    public NavigationHistory(@NotNull LockableItem model) {
        super(model);
        this.register();
    }

    @Override
    public void contextChanged() {
        // Every move to another commit is remembered, except the moves made by this action.
        AnnotatedCommit current = ((LockableItem) this.getContext()).getCurrent();
        if (current != this.shown) {
            if (this.shown != null && !this.undoing) {
                this.history.push(this.shown);
            }
            this.shown = current;
        }
        super.contextChanged();
    }

    @Override
    protected boolean isUnlocked(@NotNull LockableItem item) {
        return super.isUnlocked(item) && !this.history.isEmpty();
    }

    @Override
    protected void performOn(@NotNull Object object) {
        if (this.history.isEmpty()) {
            return;
        }
        this.undoing = true;
        try {
            ((LockableItem) object).setCurrent(this.history.pop());
        } finally {
            this.undoing = false;
        }
    }
}
