/*
 * Table column whose text for each issue is the issue's fix version, read from
 * JiraIssue.getFixVersion and ordered by the text-ordered base column.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DescriptionColumn extends TextOrderedColumn {
  final JiraIssueSelectionPage page;

  DescriptionColumn(JiraIssueSelectionPage page, String title) {
    super(title);
    this.page = page;
  }

  @Nullable
  public String fixVersionText(@NotNull JiraIssue jiraIssue) {
    return jiraIssue.getFixVersion();
  }

  @Nullable
  @Override
  public String computeText(@NotNull Object obj) {
    // The cast assumes every row is a JiraIssue, and the result is null when the issue has no fix
    // version.
    return this.fixVersionText((JiraIssue) obj);
  }
}
