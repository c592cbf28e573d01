/*
 * Result posted by the loader when loading fails; when run, it shows the stored error through
 * ErrorDialogs with false as its flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LoadErrorAction implements EdtResult {
  final NorteRexException error;
  final HgBranchLoader loader;

  LoadErrorAction(HgBranchLoader loader, NorteRexException error) {
    this.loader = loader;
    this.error = error;
  }

  @Override
  public void runInEdt(@NotNull DialogParent dlgs) {
    ErrorDialogs.showErrorLater(this.error, false, dlgs);
  }
}
