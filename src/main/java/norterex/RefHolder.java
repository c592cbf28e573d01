package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A keyed node that may carry branch ref information; the result is null when it has none.
 */
public interface RefHolder extends KeyedNode {

    @Nullable
    BranchRef getRefInfo();
}
