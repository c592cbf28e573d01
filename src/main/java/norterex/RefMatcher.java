package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides which branches a ref collection takes in.
 */
public interface RefMatcher {
    boolean matches(@NotNull BranchName branch);
}
