/*
 * Removes each key it is asked about from its own copy of the set and reports the limit reached
 * once that copy is empty.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

public class SetDrainLimit implements Limit {
    private final Set remaining;

    public SetDrainLimit(final Set set) {
        this.remaining = new HashSet(set);
    }

    @Override
    public boolean isLimitReached(final TextSource2 key, final long value) {
        this.remaining.remove(key);
        return this.remaining.isEmpty();
    }
}
