/*
 * Immutable pair of a non-null revision and an optional file state, describing one side of a
 * changed file.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RevisionRef {
    private final TextSource2 revision;
    private final FileState change;

    /**
     * Only the revision is validated; a null change is accepted.
     */
    public RevisionRef(@NotNull TextSource2 revision, @Nullable FileState change) {
        if (revision == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.revision = revision;
            this.change = change;
        }
    }

    @NotNull
    public TextSource2 getRevision() {
        TextSource2 revision = this.revision;
        // The constructor already rejects null, so this check holds for every instance.
        if (revision == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return revision;
        }
    }
}
