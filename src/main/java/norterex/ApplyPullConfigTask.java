/*
 * Runs once the pull-configuration dialog is confirmed: it stores the dialog's merge-or-rebase
 * choice in the repository configuration, saves it, and runs the success callback only if saving
 * works.
 */
package norterex;

final class ApplyPullConfigTask extends ConfirmOrDeclineAction
{
    final NorteRexConfig repository;
    final PullConfigDialog dialog;
    final Runnable onSuccess;
    final DialogParent parent;

    ApplyPullConfigTask(NorteRexConfig repository, PullConfigDialog dialog, Runnable onSuccess, DialogParent parent)
    {
        this.repository = repository;
        this.dialog = dialog;
        this.onSuccess = onSuccess;
        this.parent = parent;
    }

    @Override
    protected void onConfirmed()
    {
        // The "remember as default" checkbox picks the scope: checked writes the choice at global
        // scope, unchecked only for this repository.
        this.repository.setPullRebase(this.dialog.rebase, this.dialog.rememberAsDefault ? ConfigScope.GLOBAL : ConfigScope.LOCAL);
        try
        {
            // If save throws, onSuccess is skipped and the error is shown through ErrorDialogs
            // instead.
            this.repository.save();
            this.onSuccess.run();
        }
        catch (NorteRexException ex)
        {
            ErrorDialogs.showErrorLater(ex, false, this.parent);
        }
    }
}
