/*
 * Each change notification rebuilds the repository view's toolbar on the UI thread.
 */
package norterex;

class ModelChangeListener
    implements DateChangeListener
{
    final RepositoryView owner;

    ModelChangeListener( RepositoryView owner )
    {
        this.owner = owner;
    }

    public void scheduleRefresh( ChangeListener7 change )
    {
        // The change argument is never read; the toolbar is rebuilt from the view's current state.
        UiThread.syncExecUnless( () -> {
            owner.installToolbar();
        }, owner.branchesPanel );
    }

    @Override
    public void notifyChanged( Object dataObject )
    {
        scheduleRefresh( (ChangeListener7) dataObject );
    }
}
