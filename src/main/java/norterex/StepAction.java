/*
 * Closes its owning ResolveIssueDialog with result code 2 when the action runs.
 */
package norterex;

class StepAction extends UiAction {
  final ResolveIssueDialog owner;

  StepAction(ResolveIssueDialog owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  protected void executeAction() {
    this.owner.close(2);
  }
}
