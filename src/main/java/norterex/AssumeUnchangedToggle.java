/*
 * Specializes ToggleAction for the index's assume-unchanged bit. An entry counts as affected when
 * that bit is set, and each batch of paths goes to the index update command with the on or off
 * value that ToggleAction chose for it.
 */
package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class AssumeUnchangedToggle
  extends ToggleAction
{
  public AssumeUnchangedToggle(Collection files)
  {
    super(files, "assume-unchanged");
  }


  @Override
  protected boolean isAffected(@NotNull EntryInfo entry)
  {
    return entry.isAssumeUnchanged();
  }


  @Override
  protected void applyChange(@NotNull List paths, boolean assumeUnchanged, ClientEnvironment environment, CommandListener listener)
  {
    environment.getIndexUpdateCommand().setAssumeUnchanged(paths, assumeUnchanged, listener);
  }
}
