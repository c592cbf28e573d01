/*
 * Fixed set of four working-file statuses, each with a display label and a one-character symbol,
 * plus helpers that build sets of them. The constructor is private, so the four constants are the
 * only instances and comparing by identity is enough.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class FileStatus {
    public static final FileStatus TRACKED = new FileStatus("tracked", " ");
    public static final FileStatus UNTRACKED = new FileStatus("untracked", "?");
    public static final FileStatus MISSING = new FileStatus("missing", "X");
    public static final FileStatus IGNORED = new FileStatus("ignored", "-");
    /**
     * Read-only set of all four statuses. Passing it to without yields a narrower mutable set; for
     * example, without(ALL, IGNORED) holds three statuses.
     */
    public static final Set ALL = Collections.unmodifiableSet(new HashSet(Arrays.asList(TRACKED, UNTRACKED, MISSING, IGNORED)));
    private final String label;
    private final String symbol;

    /**
     * Returns a new mutable HashSet, so repeated arguments collapse into one entry.
     */
    public static Set of(FileStatus... fileStatuses) {
        Set set = new HashSet();
        set.addAll(Arrays.asList(fileStatuses));
        return set;
    }

    public static Set without(Set set, FileStatus... fileStatuses) {
        // Works on a copy, so the caller's set is never changed; removing a status that is not
        // present has no effect.
        Set set2 = new HashSet(set);
        set2.removeAll(Arrays.asList(fileStatuses));
        return set2;
    }

    private FileStatus(String label, String symbol) {
        this.label = label;
        this.symbol = symbol;
    }

    /**
     * Whether this is the clean state of a tracked file (status code 'C'), the only one without
     * changes.
     */
    public boolean isUnchanged() {
        return this == TRACKED;
    }

    public String toString() {
        return this.label;
    }
}
