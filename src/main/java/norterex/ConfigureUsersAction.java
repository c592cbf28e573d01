/*
 * Handles confirmation of the users panel opened by CollectUsersStep: it reads the edited user
 * directory back from the panel and queues a ConfigureUsersStep for the same repository.
 */
package norterex;

class ConfigureUsersAction
        extends ConfirmOrDeclineAction {

    final UserListPanel dialog;
    final CollectUsersStep collectStep;

    ConfigureUsersAction(final CollectUsersStep collectUsersRunnable, final UserListPanel dialog) {
        collectStep = collectUsersRunnable;
        this.dialog = dialog;
    }

    @Override
    protected void onConfirmed() {
        final UserDirectory directory = dialog.getAliasFilter();
        // Nothing is queued when the panel returns no directory.
        if (directory != null) {
            collectStep.context.getTaskQueue().execute(new ConfigureUsersStep(directory, collectStep.repository),
                    new BaseOutputSource("Configure Users"));
        }
    }

}
