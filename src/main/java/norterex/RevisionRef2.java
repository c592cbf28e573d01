package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Wraps an optional revision. NONE means no revision.
 */
public class RevisionRef2 {

    /**
     * Shared instance whose getRevision returns null.
     */
    public static final RevisionRef2 NONE = new RevisionRef2(null);
    private final TextSource2 revision;

    public RevisionRef2(@Nullable TextSource2 revision) {
        this.revision = revision;
    }

    @Nullable
    public TextSource2 getRevision() {
        return this.revision;
    }
}
