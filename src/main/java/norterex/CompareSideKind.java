/*
 * Names the version a compare side reads from: three shared constants for working tree, index and
 * HEAD, plus a new instance for each ref. Callers tell the constants apart with ==, and a non-null
 * getRef marks a ref kind.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompareSideKind {
    public static final CompareSideKind WORKING_TREE = new CompareSideKind("wt", null);
    public static final CompareSideKind INDEX = new CompareSideKind("index", null);
    public static final CompareSideKind HEAD = new CompareSideKind("head", null);
    private final String label;
    private final TextSource2 ref;

    public static CompareSideKind ofRef(@NotNull TextSource2 ref) {
        if (ref == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // The label is the shortened form of the ref, and is what toString and so error
            // messages show.
            return new CompareSideKind(ShortSha.shortenSource(ref), ref);
        }
    }

    private CompareSideKind(@NotNull String label, @Nullable TextSource2 ref) {
        if (label == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.label = label;
            this.ref = ref;
        }
    }

    @Nullable
    public TextSource2 getRef() {
        return this.ref;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
