/*
 * Table column that treats an issue's first component as its parent: the text is that component's
 * key, and rows sort by the component's score.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ParentColumn extends TextColumn {
  final JiraIssueSelectionPage page;

  ParentColumn(JiraIssueSelectionPage page, String title) {
    super(title);
    this.page = page;
  }

  @Nullable
  public String parentKey(@NotNull JiraIssue jiraIssue) {
    IssueInfo parent = parentInfo(jiraIssue);
    // Gives an empty string, not null, when the issue has no components.
    return parent != null ? parent.getKey() : "";
  }

  public int compareParents(@NotNull JiraIssue issue1, @NotNull JiraIssue issue2, boolean ascending) {
    IssueInfo parentInfo1 = parentInfo(issue1);
    IssueInfo parentInfo2 = parentInfo(issue2);
    // Issues without a parent use Integer.MAX_VALUE as score, so they rank with or after every
    // issue that has one before applyOrder uses the ascending flag.
    int intResult = Comparisons.compareInts(parentInfo1 != null ? parentInfo1.getScore() : Integer.MAX_VALUE, parentInfo2 != null ? parentInfo2.getScore() : Integer.MAX_VALUE);
    return Comparisons.applyOrder(intResult, ascending);
  }

  // The first component of an issue is treated as its parent.
  @Nullable
  private IssueInfo parentInfo(@NotNull JiraIssue jiraIssue) {
    List<IssueInfo> components = jiraIssue.getComponents();
    return components.size() == 0 ? null : components.get(0);
  }

  @Nullable
  @Override
  public String computeText(@NotNull Object obj) {
    return this.parentKey((JiraIssue) obj);
  }

  @Override
  public int compareWithOrder(@NotNull Object obj1, @NotNull Object obj2, boolean ascending) {
    return this.compareParents((JiraIssue) obj1, (JiraIssue) obj2, ascending);
  }
}
