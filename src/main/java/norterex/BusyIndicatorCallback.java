/*
 * Puts the repository view into a busy state and takes it out again, always on the SWT thread.
 * start marks the change table busy, shows a wait message and sets the wait cursor; stop undoes
 * this.
 */
package norterex;

class BusyIndicatorCallback
    implements Startable
{
    final RepositoryView owner;
    final WaitCursorHandle callback;

    BusyIndicatorCallback( RepositoryView owner, WaitCursorHandle callback )
    {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void start()
    {
        UiThread.checkSwtThread();

        // If the view is already waiting, start returns at once, so repeated starts don't stack.
        if ( owner.changeTableView.isWaiting() ) {
            return;
        }
        if ( owner.getProject().isDisposed() ) {
            return;
        }

        owner.changeTableView.setBusy( true );
        owner.controller.setText( "Please wait" );
        callback.setWaiting( true );
    }

    @Override
    public void stop()
    {
        UiThread.checkSwtThread();

        if ( !owner.changeTableView.isWaiting() ) {
            return;
        }

        // onFinished runs before the disposal check, so it runs even for a disposed project; the
        // table and cursor are reset only while the project lives.
        owner.controller.onFinished();

        if ( owner.getProject().isDisposed() ) {
            return;
        }

        owner.changeTableView.setBusy( false );
        callback.setWaiting( false );
    }
}
