package norterex;

/**
 * Dialog button that calls applyCommitOption with the flag fixed at construction.
 */
class CherryPickOptionButton extends UiAction {
  CherryPickOptionButton(CherryPickCommitChooser dialog, String s, boolean append) {
    this.owner = dialog;
    this.appendSha = append;
    this.setName(s);
  }

  @Override
  protected void executeAction() {
    this.owner.applyCommitOption(this.appendSha);
  }

  final CherryPickCommitChooser owner;
  private final boolean appendSha;
}
