/*
 * Decides, before a block is taken, whether to run the action, skip it or ask first. When
 * comparing index with HEAD, the action runs only if needsConfirmation is true. When comparing
 * working tree with index, it runs directly unless confirmation is needed and the gate is dirty,
 * in which case a dialog asks first. In any other mode nothing runs.
 */
package norterex;

public abstract class RevertConfirmGate implements BlockTakeHook {

  private final DialogParent parent;

  /**
   * Set by markDirty and cleared only by a confirmed dialog; package-visible so
   * RevertConfirmAction2 can reset it.
   */
  boolean dirty;


  protected abstract boolean isWorkingTreeVsIndex();

  protected abstract boolean isIndexVsHead();

  protected abstract UnixPath getFile();


  protected RevertConfirmGate( DialogParent owner ) {
    parent = owner;
  }


  @Override
  public void beforeTakeBlock( boolean needsConfirmation, Runnable action ) {
    if( isIndexVsHead() ) {
      // In this mode the action runs only when confirmation is requested.
      if( !needsConfirmation ) {
        return;
      }

      action.run();
    } else {
      if( !isWorkingTreeVsIndex() ) {
        return;
      }

      if( !needsConfirmation ) {
        action.run();
        return;
      }

      if( !dirty ) {
        action.run();
        return;
      }
      
      CheckboxDialog dialog = new CheckboxDialog( "Revert Working Tree File",
                                                  "Do you really want to revert changes in the working tree file?",
                                                  "You are about to apply lines from the Index to the working tree file '"
                                                    + PathUtils2.toRelativeString( getFile() )
                                                    + "'. The modifications will be saved immediately.",
                                                  "Revert",
                                                  false,
                                                  null,
                                                  parent );
      // The action then runs only through the dialog's confirmation callback.
      dialog.show( new RevertConfirmAction2( this, action ) );
    }
  }

  public void markDirty() {
    dirty = true;
  }
}
