/*
 * Orders pull request targets by repository owner, then repository name, then branch title, for
 * the target list in CreatePullRequestDialog.
 */
package norterex;

import java.util.Comparator;

class PullRequestComparator implements Comparator {
    final CreatePullRequestDialog dialog;

    PullRequestComparator(CreatePullRequestDialog createPullRequestDialog) {
        this.dialog = createPullRequestDialog;
    }

    public int comparePullRequests(RepoRevisionKey RepoRevisionKey, RepoRevisionKey RepoRevisionKey2) {
        // Both repositories must be RepositoryId instances, or the cast throws ClassCastException.
        final RepositoryId owner = (RepositoryId) RepoRevisionKey.getRepo();
        final RepositoryId owner2 = (RepositoryId) RepoRevisionKey2.getRepo();
        // Example: owner a, repo x, branch main sorts before owner b, repo a, branch dev, because
        // the owner decides first.
        final int nameCmp = Comparisons.compareNullable(owner.getOwner(), owner2.getOwner());
        if (nameCmp != 0) {
            return nameCmp;
        }
        final int repoCmp = Comparisons.compareNullable(owner.getName(), owner2.getName());
        if (repoCmp != 0) {
            return repoCmp;
        }
        return Comparisons.compareNullable(RepoRevisionKey.getRevision().getTitle(), RepoRevisionKey2.getRevision().getTitle());
    }

    @Override
    public int compare(Object o, Object o2) {
        return this.comparePullRequests((RepoRevisionKey) o, (RepoRevisionKey) o2);
    }
}
