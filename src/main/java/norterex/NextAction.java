/*
 * Action that moves the lock item's current commit to the entry after the commit held by the
 * selection. isUnlocked enables it only when the item is not active, the selection has a commit
 * that is in the list, and a later entry exists under the placeholder rules; moveNext relies on
 * that check.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class NextAction extends AbstractLockAction {
    private final LockableItem model;
    private final CommitHolder selection;

    public NextAction(@NotNull LockableItem model, CommitHolder selection) {
        super(model);
        this.model = model;
        this.selection = selection;
        this.register();
    }

    protected void moveNext(@NotNull LockableItem model) {
        List items = new ArrayList(model.getItems());
        // The starting point comes from the selection holder, not from the item's current commit.
        AnnotatedCommit current = this.selection.getCommit();
        if (current == null) {
            return;
        }

        int index = items.indexOf(current);
        Assertions.check(index >= 0);
        if (index >= items.size()) {
            return;
        }

        // index + 1 lies within the list when isUnlocked has passed.
        AnnotatedCommit next = (AnnotatedCommit)items.get(index + 1);
        model.setCurrent(next);
    }

    @Override
    protected boolean isUnlocked(@NotNull LockableItem model) {
        if (!super.isUnlocked(model)) {
            return false;
        } else {
            AnnotatedCommit current = this.selection.getCommit();
            if (current == null) {
                return false;
            } else {
                List items = this.model.getItems();
                int index = items.indexOf(current);
                if (index < 0) {
                    return false;
                } else {
                    // If the list ends in a placeholder, any non-placeholder current can move on;
                    // if the last entry is real, a placeholder current cannot. Otherwise positions
                    // decide: with items a, b, c, current b gives 1 and 2, so the action is
                    // enabled, while current c gives 2 and 2, so it is not.
                    AnnotatedCommit last = (AnnotatedCommit)items.get(items.size() - 1);
                    if (last.isPlaceholder()) {
                        return !current.isPlaceholder();
                    } else if (current.isPlaceholder()) {
                        return false;
                    } else {
                        int index2 = items.indexOf(last);
                        return index2 > index;
                    }
                }
            }
        }
    }

    @Override
    protected void performOn(@NotNull Object object) {
        this.moveNext((LockableItem)object);
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object object) {
        return this.isUnlocked((LockableItem)object);
    }
}
