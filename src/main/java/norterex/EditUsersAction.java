/*
 * When onConfirmed runs, it reads a UserDirectory from the user list panel. If there is one, it
 * queues an EditUsersCallback for the dialog parent's repository under the output title "Edit
 * Users".
 */
package norterex;

class EditUsersAction extends ConfirmedAction {

    final UserListPanel userStore;
    final TaskQueue queue;
    final ClientEnvironment dialogParent;
    final ReviewDatabaseConfigurator context;

    EditUsersAction(
                    ReviewDatabaseConfigurator ctx,
                    UserListPanel      userStore2,
                    TaskQueue      queue2,
                    ClientEnvironment dialogParent2) {
        context   = ctx;
        userStore = userStore2;
        queue    = queue2;
        dialogParent    = dialogParent2;
    }

    @Override
    protected void onConfirmed() {

        final UserDirectory userDirectory = this.userStore.getAliasFilter();
        // A null directory from the panel means nothing is queued and no task runs.
        if(userDirectory == null)
            return;

        // The repository is looked up from the dialog parent at confirmation time, not when the
        // action is built.
        this.queue.execute(new EditUsersCallback(this, this.dialogParent.getRepository(), userDirectory),
          new BaseOutputSource("Edit Users"));
    }
}
