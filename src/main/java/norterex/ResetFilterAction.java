/*
 * Toolbar action that puts the default JQL queries back into the page's query field.
 */
package norterex;

class ResetFilterAction extends UiAction {
  final JiraIssueSelectionPage page;

  ResetFilterAction(JiraIssueSelectionPage page, String title) {
    super(title);
    this.page = page;
  }

  @Override
  protected void executeAction() {
    page.queryField.setValue(JiraIssueSelectionPage.getDefaultJqlQueries());
  }
}
