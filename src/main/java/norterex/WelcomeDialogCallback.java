/*
 * Acts on the welcome dialog's outcome. It saves the show-on-startup choice for any option, then
 * on confirmation starts add/create, clone or reopen of the selected repositories.
 */
package norterex;

import java.util.Set;

class WelcomeDialogCallback
        extends ConfirmOrDeclineAction {

    final OpenRepositoryPage dialog;
    final OpenWelcomeDialogRunnable parent;

    WelcomeDialogCallback(OpenWelcomeDialogRunnable parent, OpenRepositoryPage dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void handleOption(int option) {
        // Runs for every option, so the checkbox choice is saved even when the dialog is not
        // confirmed.
        parent.callback.setShowWelcomeDialog(dialog.isShowOnStartup());
        super.handleOption(option);
    }

    @Override
    protected void onConfirmed() {
        // When isOpenNew is true, this branch handles adding or creating a repository;
        // otherwise clone, then reopen the selected ones.
        if (dialog.isOpenNew()) {
            parent.owner.context.getFetchService().onEvent(parent.request);
        } else if (dialog.isCloneSelected()) {
            // Clone passes the request and its repository, with null for the other two arguments.
            parent.owner.context.getPullService().runImport(null, parent.request, null, parent.request.getRepository());
        } else {
            Set repos = dialog.getSelectedRepos();
            // Reopen hands the selected set and the request to the controller's refresh.
            parent.owner.refresh(repos, parent.request, null, false, false);
        }
    }
}
