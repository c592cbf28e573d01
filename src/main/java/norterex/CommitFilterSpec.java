/*
 * Pairs a collection of filters with an includeAll flag and provides a shared default instance;
 * the constructor rejects a null collection with IllegalArgumentException.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

class CommitFilterSpec implements LogMarker {
    public static final CommitFilterSpec DEFAULT;
    final Collection filters;
    final boolean includeAll;

    public CommitFilterSpec(@NotNull final Collection filters, final boolean includeAll) {
        if (filters == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        this.filters = filters;
        this.includeAll = includeAll;
    }

    static {
        // The default holds a single ScanFilter on UnixPath.ROOT with DepthLevel.INFINITY, and
        // includeAll set to true.
        DEFAULT = new CommitFilterSpec(Collections.singleton(new ScanFilter(UnixPath.ROOT, DepthLevel.INFINITY)), true);
    }
}
