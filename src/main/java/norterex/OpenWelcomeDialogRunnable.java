/*
 * Opens the welcome dialog when run. It passes the repository model, the state source from the
 * session's UI settings and the request's repository as the dialog parent, and
 * WelcomeDialogCallback handles the result.
 */
package norterex;

class OpenWelcomeDialogRunnable
        implements Runnable {

    final ClientContext repoModel;
    final MissingRepositoryAction request;
    final StartupSettings callback;
    final MainController owner;

    OpenWelcomeDialogRunnable(MainController owner, ClientContext repoModel, MissingRepositoryAction request, StartupSettings callback) {
        this.owner = owner;
        this.repoModel = repoModel;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        OpenRepositoryPage dialog = new OpenRepositoryPage(repoModel,
                owner.session.getUiSettings().getStatusSource(), request.getRepository());
        // The callback also gets the dialog itself, so it can read the recorded choices after the
        // dialog closes.
        dialog.show(new WelcomeDialogCallback(this, dialog));
    }

}
