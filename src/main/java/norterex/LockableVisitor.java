/*
 * Reads the lockable attribute for RuleSet.isLockable: only a plain set makes it true, a lockable
 * option returns false, and other names return true.
 */
package norterex;

class LockableVisitor implements AttributeFilter {

    private boolean lockable;

    public boolean isLockable() {
        return this.lockable;
    }

    @Override
    public boolean accept(Option option) {
        String name = option.getName();
        if (!"lockable".equals(name)) {
            return true;
        } else {
            this.lockable = option.getKind() == AttributeValue.SET;
            return false;
        }
    }
}
