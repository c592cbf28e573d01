package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The history below one commit: the commits reachable from it through its parents, the commit
 * itself not included.
 */
public final class CommitState {
    private final Set<TextSource2> reachable;

    public CommitState(@NotNull Set<TextSource2> reachable) {
        this.reachable = reachable;
    }

    @NotNull
    public Set<TextSource2> getReachable() {
        return Collections.unmodifiableSet(this.reachable);
    }
}
