/*
 * Walks a tree of Persistable values through the ValueWriter calls that each value makes in
 * writeTo. Scalar and plain-collection puts are ignored. Every non-null persistable passes the
 * subclass's check with a filter. Owned values (OBJECT) are then entered by calling writeTo(this),
 * which repeats the process one level down. References (REFERENCE) are only checked.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractSettingsVisitor extends DelegatingExternalObjects implements ValueWriter {
    /**
     * Runs before any descent; a thrown SkippableException unwinds through the enclosing put and
     * writeTo calls unless a subclass catches it.
     */
    protected abstract void check(Persistable value, WriteFilter type) throws SkippableException;

    protected AbstractSettingsVisitor(@NotNull ExternalSource objects) {
        super(objects);
    }

    /**
     * Scalar puts carry no Persistable to walk, so every scalar overload here is empty.
     */
    @Override
    public void putBoolean(String key, Boolean b) {
    }

    @Override
    public void putBoolean(String key, boolean b) {
    }

    @Override
    public void putDouble(String key, Double value) {
    }

    @Override
    public void putDouble(String key, double d) {
    }

    @Override
    public void putInteger(String key, Integer value) {
    }

    @Override
    public void putInt(String key, int value) {
    }

    @Override
    public void putLong(String key, Long value) {
    }

    @Override
    public void putLong(String key, long value) {
    }

    @Override
    public void putString(String key, String value) {
    }

    @Override
    public void putList(String key, Collection list) throws DataException {
        if (list == null) return;
        for (Iterator e = list.iterator(); e.hasNext();) {
            // Elements are cast to Persistable, so a non-persistable element throws
            // ClassCastException; each element is visited under an empty key.
            visit("", (Persistable) e.next(), ValueTypes.OBJECT);
        }
    }

    @Override
    public void putSet(String key, Collection list) throws DataException {
        if (list == null) return;
        for (Iterator e = list.iterator(); e.hasNext();) {
            visit("", (Persistable) e.next(), ValueTypes.REFERENCE);
        }
    }

    @Override
    public void putCollection(String key, Collection collection) {
    }

    @Override
    public void putPersistable(String key, Persistable p) throws DataException {
        // Descending with writeTo(this) sends the owned value's own put calls back to this
        // visitor, so the walk recurses to any depth.
        if (p == null) return;
        check(p, ValueTypes.OBJECT);
        p.writeTo(this);
    }

    @Override
    public void putNullablePersistable(String key, Persistable p) throws DataException {
        if (p == null) return;
        // A reference is checked but never entered, so only owned values are walked.
        check(p, ValueTypes.REFERENCE);
    }

    /** Checks the value and descends into it only if it is an owned object. */
    public void visit(String key, Persistable value, WriteFilter type) throws DataException {
        if (value == null) return;
        check(value, type);
        if (type == ValueTypes.OBJECT) value.writeTo(this);
    }
}
