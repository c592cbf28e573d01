/*
 * Adds two conflict-handling flags to the solver settings and persists them after the inherited
 * values. One flag controls whether to show the resolve dialog for external solvers. The other
 * controls whether to swap ours and theirs on rebase.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ConflictOptions extends ConflictSolverSettings {

  private boolean showExternalResolveDialog = true;
  private boolean swapOursTheirsOnRebase;

  public boolean getShowExternalResolveDialog() {
    return this.showExternalResolveDialog;
  }

  public void setShowExternalResolveDialog(boolean showExternalResolveDialog) {
    this.showExternalResolveDialog = showExternalResolveDialog;
  }

  public boolean getSwapOursTheirsOnRebase() {
    return this.swapOursTheirsOnRebase;
  }

  public void setSwapOursTheirsOnRebase(boolean swapOursTheirsOnRebase) {
    this.swapOursTheirsOnRebase = swapOursTheirsOnRebase;
  }

  @Override
  public void writeTo(@NotNull ValueWriter writer) throws DataException {
    // The superclass writes its values first, and readFrom reads in the same order.
    super.writeTo(writer);
    writer.putBoolean("showExternalResolveDialog", this.showExternalResolveDialog);
    writer.putBoolean("swapOursTheirsOnRebase", this.swapOursTheirsOnRebase);
  }

  @Override
  public void readFrom(@NotNull ValueReader reader) throws DataException {
    super.readFrom(reader);
    boolean showDialog = reader.getBoolean("showExternalResolveDialog", this.showExternalResolveDialog);
    // reading with the opposite default yields the same value only if the key is stored
    boolean showDialogInverted = reader.getBoolean("showExternalResolveDialog", !this.showExternalResolveDialog);
    this.showExternalResolveDialog = showDialog;
    // If the show-dialog key is stored as true, both reads give true, so the swap default is true.
    // If the key is missing, the reads give true and false, so the swap default is false.
    this.swapOursTheirsOnRebase = reader.getBoolean("swapOursTheirsOnRebase", showDialog == showDialogInverted);
  }
}
