package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Carries an optional matcher into tree loads; GraphTreeView builds one from the search filter on
 * each load.
 */
public class RevisionFilter {

    private final RevisionMatcher matcher;

    public RevisionFilter(@Nullable RevisionMatcher matcher) {
        this.matcher = matcher;
    }

    @Nullable
    public RevisionMatcher getMatcher() {
        return matcher;
    }
}
