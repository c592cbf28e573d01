/*
 * Table column whose text for each issue is its summary, sorted by the text-ordered base column.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SummaryColumn extends TextOrderedColumn {
  final JiraIssueSelectionPage page;

  SummaryColumn(JiraIssueSelectionPage page, String title) {
    super(title);
    this.page = page;
  }

  public String summaryText(@NotNull JiraIssue jiraIssue) {
    return jiraIssue.getSummary();
  }

  @Override
  public String computeText(@NotNull Object obj) {
    return summaryText((JiraIssue) obj);
  }
}
