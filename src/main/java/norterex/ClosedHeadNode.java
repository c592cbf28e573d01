package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A ref tree node for the head of a closed branch.
 */
public interface ClosedHeadNode {
    @NotNull
    BranchHead getHead();
}
