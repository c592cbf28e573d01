/*
 * Immutable item that pairs a Bitbucket repository id, a pull request and a direction flag; the
 * constructor is private, so create is the only way to build one. isActive exposes the flag, which
 * the refresh code uses to keep one item per pull request and flag value. getKey returns the
 * repository id, and getAnchor returns the pull request itself.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class PullRequestItem extends PrItem {
  private final BitbucketRepositoryId repository;
  /**
   * The refresh code sets this to true for each listed pull request, and to false for pull
   * requests whose source is this repository.
   */
  private final boolean outgoing;
  private final BitbucketActivityInfo pullRequest;

  @NotNull
  public static PullRequestItem create(@NotNull BitbucketRepositoryId repository, boolean outgoing, @NotNull BitbucketActivityInfo pullRequest) {
    if (repository == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else if (pullRequest == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
    } else {
      PullRequestItem item = new PullRequestItem(repository, outgoing, pullRequest);
      if (item == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return item;
      }
    }
  }

  private PullRequestItem(@NotNull BitbucketRepositoryId repository, boolean outgoing, @NotNull BitbucketActivityInfo pullRequest) {
    super();
    if (repository == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    }
    if (pullRequest == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
    }
    this.repository = repository;
    this.outgoing = outgoing;
    this.pullRequest = pullRequest;
  }

  @Override
  public boolean isActive() {
    return this.outgoing;
  }

  @NotNull
  public BitbucketActivityInfo getPullRequest() {
    BitbucketActivityInfo pullRequest = this.pullRequest;
    if (pullRequest == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return pullRequest;
    }
  }

  @NotNull
  public BitbucketRepositoryId getRepository() {
    BitbucketRepositoryId repository = this.repository;
    if (repository == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return repository;
    }
  }

  /**
   * The key is the repository id, so every item of one repository has the same key.
   */
  @NotNull
  public RepositoryIdentity getKey() {
    BitbucketRepositoryId repository = this.getRepository();
    if (repository == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return repository;
    }
  }

  @Override
  @NotNull
  public CommitAnchor getAnchor() {
    BitbucketActivityInfo pullRequest = this.getPullRequest();
    if (pullRequest == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return pullRequest;
    }
  }
}
