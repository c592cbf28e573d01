/*
 * Menu action that asks the panel to select the commit whose id was captured when the action was
 * created.
 */
package norterex;

class SelectCommitAction extends UiAction {
  final String commitId;
  final RichContentPanel panel;

  SelectCommitAction(RichContentPanel panel, String name, String commitId) {
    super(name);
    this.panel = panel;
    this.commitId = commitId;
  }

  @Override
  protected void executeAction() {
    this.panel.selectCommit(this.commitId);
  }
}
