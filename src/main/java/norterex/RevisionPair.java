/*
 * Immutable pair of two revisions, kept in the order given. Both are annotated NotNull, but no
 * check is made at run time.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class RevisionPair {
    private final TextSource2 first;
    private final TextSource2 second;

    public RevisionPair(@NotNull TextSource2 first, @NotNull TextSource2 second) {
        this.first = first;
        this.second = second;
    }

    public TextSource2 getFirst() {
        return this.first;
    }

    public TextSource2 getSecond() {
        return this.second;
    }
}
