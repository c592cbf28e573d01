/*
 * A menu action that reveals one fixed branch in the owning details view's commit table. register
 * creates it for selectRef links.
 */
package norterex;

class SelectBranchAction extends UiAction {
  final BranchName branch;
  final CommitDetailsView owner;

  SelectBranchAction(CommitDetailsView _owner, String commandName, BranchName _branch) {
    super(commandName);
    owner = _owner;
    branch = _branch;
  }

  @Override
  protected void executeAction() {
    owner.selectBranch(branch);
  }
}
