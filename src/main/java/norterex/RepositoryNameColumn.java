/*
 * Text column showing the repository name of each AccountEntry's GitLab remote. computeText casts
 * the row to AccountEntry, so rows of any other type fail with ClassCastException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RepositoryNameColumn extends TextOrderedColumn {
    final GitLabProvider provider;

    RepositoryNameColumn(GitLabProvider gitLabProvider, String label) {
        super(label);
        this.provider = gitLabProvider;
    }

    public String getName(@NotNull AccountEntry accountEntry) {
        return accountEntry.getAccount().getRepository().getName();
    }

    @Override
    public String computeText(@NotNull Object obj) {
        return getName((AccountEntry) obj);
    }
}
