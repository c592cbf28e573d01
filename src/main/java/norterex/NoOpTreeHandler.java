/*
 * TreeHandler that does nothing: it ignores registration and updates, and computeChildren always
 * returns an empty list, so it contributes no children.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class NoOpTreeHandler implements TreeHandler {
    @Override
    public void register(@NotNull RefTree tree) {
    }

    @Override
    public @NotNull List computeChildren(@NotNull List parents, @NotNull RefSource filter, @NotNull Set excludeBuckets, @NotNull ClientEnvironment env) {
        return Collections.emptyList();
    }

    @Override
    public void onUpdate(@NotNull RepositoryRoot repository, @NotNull List children, @NotNull RefItemMap changes) {
    }
}
