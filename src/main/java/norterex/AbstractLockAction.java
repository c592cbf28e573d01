/*
 * Makes an action apply only while its LockableItem is not active; isApplicableTo casts its
 * argument and defers to isUnlocked, which subclasses may narrow.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractLockAction extends ContextAction {
    public AbstractLockAction(@NotNull LockableItem item) {
        super(item);
    }

    protected boolean isUnlocked(@NotNull LockableItem item) {
        return !item.isActive();
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object object) {
        return this.isUnlocked((LockableItem)object);
    }
}
