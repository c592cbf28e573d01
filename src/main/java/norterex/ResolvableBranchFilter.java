package norterex;

import org.eclipse.jgit.lib.StoredConfig;

final class ResolvableBranchFilter {
    private final StoredConfig config;
    private final GitFlowConfig exclusions;

    public ResolvableBranchFilter(GitRepositoryHandle repo, GitConfigReader statusSink) {
        super();
        this.exclusions = GitFlowConfig.load(repo, statusSink);
        this.config = repo.getConfig();
    }

    /**
     * Git-flow feature and hotfix branches are never resolvable. Any other branch is resolvable
     * unless branch.<name>.norterexJiraResolve is false. A malformed value counts as not
     * resolvable.
     */
    public boolean isResolvableBranch(BranchName branch) {
        if (this.exclusions != null && (this.exclusions.isFeatureBranch(branch) || this.exclusions.isHotfixBranch(branch))) {
            return false;
        }
        try {
            return this.config.getBoolean("branch", branch.getTitle(), "norterexJiraResolve", true);
        }
        catch (IllegalArgumentException exc) {
            JiraPushSupport.LOG.warn(exc);
            return false;
        }
    }
}
