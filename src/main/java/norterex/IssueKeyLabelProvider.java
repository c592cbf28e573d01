/*
 * Supplies the text of the issue table's key column: each row object is cast to an issue and its
 * key is shown.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class IssueKeyLabelProvider extends TextOrderedColumn {

    final JiraIssueSelectionPage page;

    IssueKeyLabelProvider(final JiraIssueSelectionPage page, final String title) {
        super(title);
        this.page = page;
    }

    public String getIssueKey(@NotNull final JiraIssue resource) {
        return resource.getKey();
    }

    @Override
    public String computeText(@NotNull final Object description) {
        // Rows must be issue objects; any other object fails the cast with a ClassCastException.
        return getIssueKey((JiraIssue) description);
    }
}
