/*
 * Opens a finished blame view on the UI thread and, when the blame task was given a line, selects
 * that line in it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BlameEdtAction implements EdtResult
{
  final CommitDiffFlow result;
  final MercurialBlameTask owner;

  BlameEdtAction( MercurialBlameTask owner, CommitDiffFlow result )
  {
    this.owner = owner;
    this.result = result;
  }

  @Override
  public void runInEdt( @NotNull DialogParent parent )
  {
    result.openShell( true );
    if ( owner.line != null ) result.selectLine( owner.line );
  }
}
