/*
 * Describes a ref, whether it is symbolic, and an optional target ref that may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TrackingConfig {
    boolean isSymbolic();

    @NotNull
    BranchName getRef();

    @Nullable
    BranchName getTargetRef();
}
