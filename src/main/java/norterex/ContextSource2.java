package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the main review settings and the status source; both results are declared non-null.
 */
public interface ContextSource2 {

    @NotNull
    MainReviewSettings getTree();

    @NotNull
    RangeLookup getStatusSource();
}
