/*
 * Draws a repository row as its qualified name from the page's repoModel, followed by its absolute
 * directory in parentheses in the auxiliary dark colour. computeLabel supplies the plain
 * repository name instead.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RepositoryLabelProvider
        extends LabelColumn {

    private final PathPrefixMap pathFormatter = PathPrefixMap.withTilde();
    final OpenRepositoryPage page;

    RepositoryLabelProvider(OpenRepositoryPage page, String uri) {
        super(uri);
        this.page = page;
    }

    protected void appendRepoLabel(@NotNull Repository repo, @NotNull TextAttributes text) {
        text.setLinkData(page.repoModel.getQualifiedName(repo));
        // The absolute directory goes through pathFormatter before it is wrapped in " (" and ")".
        text.appendColored(" (" + pathFormatter.toLocalPath(repo.getAbsoluteDirectory().
                getAbsolutePath()) + ")", new ColorSpec("table.auxiliary.foregroundDark"));
    }

    @Nullable
    protected String repoName(@NotNull Repository repo) {
        return repo.getName();
    }

    @Override
    protected void addText(@NotNull Object object, @NotNull TextAttributes text) {
        // Every row object is cast to Repository, so rows of any other type fail with
        // ClassCastException.
        appendRepoLabel((Repository) object, text);
    }

    @Override
    @Nullable
    protected String computeLabel(@NotNull Object item) {
        return repoName((Repository) item);
    }
}
