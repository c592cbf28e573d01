/*
 * Confirm-or-decline action shown with the issue selection page; confirming hands the page's
 * selected issues to the listener.
 */
package norterex;

class IssueLoadTask extends ConfirmOrDeclineAction {
  final IssueListListener listener;
  final JiraIssueSelectionPage page;
  final IssueQueryController controller;

  IssueLoadTask(IssueQueryController controller, IssueListListener listener, JiraIssueSelectionPage page) {
    super();
    this.controller = controller;
    this.listener = listener;
    this.page = page;
  }

  @Override
  protected void onConfirmed() {
    this.listener.handle(this.page.getSelectedIssues());
  }

  @Override
  public void handleOption(int option) {
    // Clearing the controller's page first means later loader updates no longer reach this page,
    // and the controller stops reporting itself as disposed.
    this.controller.page = null;
    super.handleOption(option);
  }
}
