/*
 * Pairs a repository value with a set of excluded entries and hands the set out only as a
 * read-only view.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ReachableSet {
    private final TextSource2 repository;
    private final Set excluded;

    public ReachableSet(@NotNull TextSource2 repository, @NotNull Set excluded) {
        this.repository = repository;
        this.excluded = excluded;
    }

    @NotNull
    public Set getExcluded() {
        return Collections.unmodifiableSet(this.excluded);
    }
}
