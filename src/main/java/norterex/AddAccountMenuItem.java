/*
 * Menu entry that opens the add-provider dialog, using the stored provider settings as its
 * configuration source and a ShowCommitTask to handle the dialog's outcome.
 */
package norterex;

class AddAccountMenuItem extends UiAction {
    final AccountMenuBuilder owner;

    AddAccountMenuItem(AccountMenuBuilder builder, String label) {
        super(label);
        this.owner = builder;
    }

    @Override
    protected void executeAction() {
        ConfigurationSource store = new AddAccountSnapshot(this);

        AddHostingProviderDialog modal = new AddHostingProviderDialog(store, this.owner.providers.getEnvironment(), this.owner.context, this.owner.parent);
        modal.show(new ShowCommitTask(this, modal));
    }
}
