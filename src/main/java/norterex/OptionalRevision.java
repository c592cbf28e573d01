package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Wraps a revision that may be null; NONE is the shared empty instance.
 */
public class OptionalRevision {

    public static final OptionalRevision NONE = new OptionalRevision(null);
    private final TextSource2 revision;

    public OptionalRevision(@Nullable TextSource2 revision) {
        this.revision = revision;
    }

    @Nullable
    public TextSource2 getRevision() {
        return this.revision;
    }
}
