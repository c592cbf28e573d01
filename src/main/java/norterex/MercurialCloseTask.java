/*
 * When the confirmation fires, onConfirmed closes the owning repository view with the force flag
 * fixed at construction.
 */
package norterex;

class MercurialCloseTask extends ConfirmOrDeclineAction
{
    final boolean forceClose;
    final MercurialRepositoryView owner;

    MercurialCloseTask(MercurialRepositoryView repositoryView, boolean z)
    {
        super();
        owner = repositoryView;
        forceClose = z;
    }

    @Override
    protected void onConfirmed()
    {
        owner.closeView(forceClose);
    }
}
