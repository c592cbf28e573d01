package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Namespace column of the GitLab repository list, read from the entry's account repository.
 */
class RepositoryUrlColumn extends TextOrderedColumn {
    final GitLabProvider provider;

    RepositoryUrlColumn(GitLabProvider gitLabProvider, String label) {
        super(label);
        this.provider = gitLabProvider;
    }

    public String getUrl(@NotNull AccountEntry accountEntry) {
        return accountEntry.getAccount().getRepository().getNamespace();
    }

    @Override
    public String computeText(@NotNull Object obj) {
        return getUrl((AccountEntry) obj);
    }
}
