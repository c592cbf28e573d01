/*
 * Records objects in a set and raises DataException when one is recorded a second time; reset
 * starts a new pass seeded with the root object. write and writeAll record only when the filter is
 * the ValueTypes.OBJECT constant, so other filters leave the set unchanged.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Tracks written objects and rejects writing the same object twice.
 */
public class WriteTracker {
    private final Set written = new HashSet();

    public void reset(Persistable object) {
        this.written.clear();
        this.written.add(object);
    }

    public void writeAll(Collection resources, ObjectFilter accessor) throws DataException {
        if (resources == null) {
            return;
        }

        // writeAll also requires the filter to be a WriteFilter; a null collection records
        // nothing.
        if ((accessor instanceof WriteFilter) && (accessor == ValueTypes.OBJECT)) {
            for (Iterator I = resources.iterator(); I.hasNext();) {
                markWritten((Persistable) I.next());
            }
        }
    }

    public void write(Persistable object, WriteFilter accessor) throws DataException {
        if (object == null) {
            return;
        }

        if (accessor == ValueTypes.OBJECT) {
            markWritten(object);
        }
    }

    private void markWritten(Persistable object) throws DataException {
        if (written.contains(object)) {
            throw new DataException("Object '" + object + "' has been written twice.");
        }

        written.add(object);
    }
}
