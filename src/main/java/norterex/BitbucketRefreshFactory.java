/*
 * Plugs the Bitbucket pull request refresh into the generic request-factory interface. Labels and
 * icons come from shared constant sets. Availability depends only on whether BitbucketOperation
 * finds a configuration for the repository. create builds a ProjectRefresh from the repository,
 * comments manager, refresh flag, repository filter, services and dialog parent.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class BitbucketRefreshFactory implements PrRequestFactory {
  @Override
  public LabelSet getLabels() {
    return BitbucketTerms.pullRequestNames;
  }

  @Override
  public IconSet getIcons() {
    return RefProvider.defaultCapabilities;
  }

  @Override
  @NotNull
  public PullRequestCallback create(GitRepoSnapshot repository, boolean forceRefresh, Set repositories, EnvironmentFactory factory, PrCommentsManager comments, ServiceContext services, DialogParent dialogParent) {
    ProjectRefresh refresh = new ProjectRefresh(repository, comments, forceRefresh, repositories, services, dialogParent);
    if (refresh == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return refresh;
    }
  }

  @Override
  public boolean isAvailable(@NotNull GitRepoSnapshot repository, @NotNull ServiceContext services) {
    if (repository == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else if (services == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
    } else {
      // Both arguments were checked above, so isConfigured only ever receives non-null values.
      return BitbucketOperation.isConfigured(repository, services);
    }
  }

  @Override
  public boolean supportsRemote(@NotNull RemoteInfo remote) {
    if (remote == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else {
      // Every non-null remote is declined, so this factory never claims a remote by itself.
      return false;
    }
  }
}
