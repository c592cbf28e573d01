/*
 * UI-thread callback queued by LoadTreeJob when loading fails with a NorteRexException. It shows
 * the exception in an error dialog later.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class TreeLoadErrorCallback implements EdtResult
{
  final NorteRexException exception;
  final LoadTreeJob owner;

  TreeLoadErrorCallback(LoadTreeJob owner, NorteRexException exception)
  {
    this.owner = owner;
    this.exception = exception;
  }

  @Override
  public void runInEdt(@NotNull DialogParent dialogParent)
  {
    ErrorDialogs.showErrorLater(this.exception, false, dialogParent);
  }
}
