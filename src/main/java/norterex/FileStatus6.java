/*
 * Fixed set of five file statuses, each with a label returned by toString and a one-character
 * symbol. The private constructor makes the five constants the only instances, so the helpers
 * compare by identity. Static helpers build mutable sets of statuses, subtract statuses from a set
 * and map each status to a display word.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class FileStatus6 {

    public static final FileStatus6 TRACKED = new FileStatus6("tracked", " ");
    public static final FileStatus6 UNTRACKED = new FileStatus6("untracked", "?");
    public static final FileStatus6 MISSING = new FileStatus6("missing", "X");
    public static final FileStatus6 IGNORED = new FileStatus6("ignored", "-");
    public static final FileStatus6 SKIPPED = new FileStatus6("skipped", "/");
    /**
     * Unmodifiable set of all five statuses, filled in the static block at the end so it runs
     * after the constants exist.
     */
    public static final Set ALL;
    private final String label;
    private final String symbol;

    public static boolean isUntrackedOrMissing(FileStatus6 fileStatus) {
        return fileStatus == UNTRACKED || fileStatus == MISSING;
    }

    public static Set setOf(FileStatus6... fileStatuses) {
        Set result = new HashSet();
        result.addAll(Arrays.asList(fileStatuses));
        return result;
    }

    public static Set without(Set fileStatuses, FileStatus6... fileStatuses2) {
        // Works on a copy, so the caller's set is left unchanged; statuses that are not present
        // are ignored.
        Set result = new HashSet(fileStatuses);
        result.removeAll(Arrays.asList(fileStatuses2));
        return result;
    }

    public static String describe(FileStatus6 fileStatus) {
        if (fileStatus == IGNORED) {
            return "Ignored";
        } else if (fileStatus == MISSING) {
            return "Missing";
        } else if (fileStatus == SKIPPED) {
            return "Skipped";
        } else if (fileStatus == TRACKED) {
            // TRACKED reads as Unchanged, not as its label.
            return "Unchanged";
        } else if (fileStatus == UNTRACKED) {
            return "Untracked";
        } else {
            // None of the five constants reaches this; a null status does and throws.
            throw new RegistrationException();
        }
    }

    private FileStatus6(String label, String symbol) {
        this.label = label;
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return this.label;
    }

    static {
    ALL = Collections.unmodifiableSet(new HashSet(Arrays.asList(TRACKED, UNTRACKED, MISSING, IGNORED, SKIPPED)));
    }
}
