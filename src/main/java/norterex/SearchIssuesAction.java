/*
 * Toolbar action that saves the query field's text to the settings and asks the page's loader to
 * run it.
 */
package norterex;

class SearchIssuesAction extends UiAction {
  final JiraIssueSelectionPage page;

  SearchIssuesAction(JiraIssueSelectionPage page, String title) {
    super(title);
    this.page = page;
  }

  @Override
  protected void executeAction() {
    String text = page.queryField.getRequiredText();
    JiraIssueSelectionPage.setJqlQueries(text, page.settings);
    // Forced so the loader runs it even when the text and log match the previous load.
    page.loader.setQuery(page.query, text, true, false);
  }
}
