/*
 * Hooks for contributing extra items to a RefTree: the tree registers itself on construction, and
 * NO_OP is a handler that adds nothing.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface TreeHandler {
    TreeHandler NO_OP = new NoOpTreeHandler();

    void register(@NotNull RefTree tree);

    @NotNull
    List computeChildren(@NotNull List parents, @NotNull RefSource filter,
                     @NotNull Set excludeBuckets, @NotNull ClientEnvironment env);

    void onUpdate(@NotNull RepositoryRoot repository, @NotNull List children, @NotNull RefItemMap changes);
}
