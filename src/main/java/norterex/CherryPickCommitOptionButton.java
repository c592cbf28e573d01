/*
 * Commit variant of the option button, enabled only when the base rule allows it and the
 * constructor flag, supportsFlow from the chooser, is true.
 */
package norterex;

class CherryPickCommitOptionButton extends CherryPickOptionButton {
  CherryPickCommitOptionButton(
      CherryPickCommitChooser dialog, String label, boolean append, boolean onlyTags) {
    super(dialog, label, append);
    this.owner8 = dialog;
    this.commitOnly = onlyTags;
  }

  @Override
  protected boolean canEnable() {
    return super.canEnable() && this.commitOnly;
  }

  final boolean commitOnly;
  final CherryPickCommitChooser owner8;
}
