/*
 * Extends PrRequestSource with a factory method. PrCommentsManager.createLoader calls it, passing
 * itself, its environments and its dialog parent.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface PrRequestFactory extends PrRequestSource {
    @NotNull
    public PullRequestCallback create(GitRepoSnapshot repo, boolean isRetry, Set set, EnvironmentFactory environmentFactory, PrCommentsManager manager, ServiceContext serviceContext, DialogParent dialogParent);
}
