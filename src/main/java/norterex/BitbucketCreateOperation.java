/*
 * Drives the creation of a Bitbucket pull request in two steps: fetchItems resolves the candidate
 * targets, and addItems opens a panel where the user picks one and enters the details. The target
 * comes from the repository's info. If the repository has a parent other than itself and that
 * parent can be read, the parent is the single target; otherwise the repository itself is.
 * Confirming the panel goes to CreatePullRequestCallback, which hands the submission to the
 * TargetCallback passed in here.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BitbucketCreateOperation extends PrSyncBase {
	private static final Logger2 LOG = LoggerFactory.getLogger("norterex.bitbucket");

	/**
	 * Kept so that PullRequestOperationCallback can open its own credential session later through
	 * owner.operation.repoContext.
	 */
	final ServiceContext repoContext;

	public BitbucketCreateOperation(@NotNull ChangeListener8 changeListener, @NotNull ServiceContext repo, @NotNull ViewActionContext app) {
		super(BitbucketTerms.pullRequestNames, changeListener, repo, app);
		this.repoContext = repo;
	}


  /**
   * Looks up the configuration with the context given to the constructor rather than the repo
   * argument.
   */
  @Override @Nullable protected BitbucketConfigBase findConfiguration(@NotNull GitRepoSnapshot repository, @NotNull ServiceContext repo) {
    return BitbucketOperation.findConfiguration(repository, this.repoContext);
  }

  /**
   * Always returns a one-element set holding the server and the original repository info,
   * whichever repository is chosen as the target.
   */
  protected Set resolveParentTargets(@NotNull ServiceContext repo, @NotNull GitRepoSnapshot rEpository,
    @NotNull BitbucketRepositoryId rEpositoryId, @NotNull DialogParent parent) throws NorteRexException {
    BitbucketRepositoryClient api = BitbucketOperation.createCredentialSession(true, repo, rEpository, rEpositoryId, parent).getFirst();
    BitbucketRepositoryRef repositoryInfo = api.getRepositoryInfo();
    BitbucketRepositoryId upstreamId = repositoryInfo.getParentId();
    // When the parent id equals the repository's own id, the lookup is skipped and the repository
    // itself is returned.
    if(upstreamId != null && !Objects.equals(rEpositoryId, upstreamId)) {
      try {
        if (false) throw (IOException) null;
        BitbucketRepositoryRef upstreamInfo = api.forRepository(upstreamId).getRepositoryInfo();
        return Collections.singleton(new AttributeResult(upstreamId, upstreamInfo.getServer(), repositoryInfo));
      } catch(IOException e) {
        // If the parent cannot be read, only a warning is logged, and the fork becomes the target
        // so the dialog can still open.
        LOG.warn("Could not access parent '"+upstreamId+"': "+e.getMessage());
        // fall back to the repository itself
        return Collections.singleton(new AttributeResult(rEpositoryId, repositoryInfo.getServer(), repositoryInfo));
      }
    } else {
      return Collections.singleton(new AttributeResult(rEpositoryId, repositoryInfo.getServer(), repositoryInfo));
    }
  }

	/**
	 * The callback keeps this operation, the panel, t and the branch, so that on confirmation it
	 * can read the user's entries and reach the stored context.
	 */
	protected void startCreatePullRequest(@NotNull Set targets, @NotNull BranchName branch, @NotNull BitbucketRepositoryId rEpositoryId, BitbucketRepositoryRef repoInfo, @NotNull DialogParent parent, TargetCallback t ) {
    CreatePullRequestPanel create = new CreatePullRequestPanel(targets, branch, rEpositoryId, repoContext.getStatusSink(), repoContext.getSettings(), parent);
    create.show(new CreatePullRequestCallback(this, create, t, branch));
  }

	@Override
	protected void addItems(@NotNull Set targets, @NotNull BranchName branch, @NotNull RepositoryIdentity repositoryId, ServerSelection repoInfo, @NotNull DialogParent parent, TargetCallback t) {
		// The identity and server selection must be the Bitbucket types; any other type fails the
		// cast with ClassCastException.
		startCreatePullRequest(targets, branch, (BitbucketRepositoryId) repositoryId, (BitbucketRepositoryRef) repoInfo, parent, t);
	}

	@Override
	protected Set fetchItems(@NotNull ServiceContext repo, @NotNull GitRepoSnapshot repository,
	                          @NotNull RepositoryIdentity repositoryId, @NotNull DialogParent parent) throws NorteRexException {
		return resolveParentTargets(repo, repository, (BitbucketRepositoryId) repositoryId, parent);
	}

}
