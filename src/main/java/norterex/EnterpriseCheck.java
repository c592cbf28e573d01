/*
 * Ties a resizing holder's expanded state to whether the panel's enterprise checkbox is ticked.
 */
package norterex;

class EnterpriseCheck extends ResizingControlHolder {

  final GitHubPanel panel;

  EnterpriseCheck(GitHubPanel panel) {
    super();
    this.panel = panel;
  }

  @Override
  protected boolean isExpanded() {
    return panel.enterpriseCheckBox.isChecked();
  }
}
