/*
 * Visitor behind ValueFlattener that finds the values holding a reference to a target. A reference
 * to the target raises a SkippableException that abandons the writeTo of the value containing it.
 * That container is then collected, and the walk continues with its siblings. The exception's
 * countdown lets it pass the first catch and stop at the second.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

/** @see ValueFlattener */
class ValueCollector extends AbstractSettingsVisitor {
    private final List collected = new ArrayList();
    private final Persistable target;

    ValueCollector(Persistable t) {
        super(EMPTY);
        target = t;
    }

    @Override
    protected void check(Persistable value, WriteFilter type) throws SkippableException {
        // Only references count; the target written as an owned OBJECT is entered like any other
        // value.
        if (value == target && type != ValueTypes.OBJECT) {
            throw new SkippableException();
        }
    }

    @Override
    public void visit(String key, Persistable value, WriteFilter type) throws DataException {
        try {
            super.visit(key, value, type);
        } catch (SkippableException e) {
            // The first catch, at the reference itself, rethrows; the second, one level up, adds
            // the value being walked. For root → A → reference to target, A is collected.
            if (e.hasAttemptsLeft()) throw e;
            collected.add(value);
        }
    }

    @Override
    public void putPersistable(String key, Persistable p) throws DataException {
        try {
            // Calls super.visit directly, so the check and the descent run with OBJECT and a
            // failure inside the child is caught here.
            super.visit(key, p, ValueTypes.OBJECT);
        } catch (SkippableException e) {
            if (e.hasAttemptsLeft()) throw e;
            collected.add(p);
        }
    }

    @Override
    public void putNullablePersistable(String key, Persistable p) throws DataException {
        try {
            super.visit(key, p, ValueTypes.REFERENCE);
        } catch (SkippableException e) {
            if (e.hasAttemptsLeft()) throw e;
            collected.add(p);
        }
    }

    public Persistable[] getCollected() {
        Persistable[] a = new Persistable[collected.size()];
        collected.toArray(a);
        return a;
    }
}
