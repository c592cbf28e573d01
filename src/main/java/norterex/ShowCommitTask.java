/*
 * Confirm handler for the add-hosting-provider dialog. It takes the dialog's configuration, which
 * must be non-null, and stores it in the owner's providers. It then runs the account action for
 * the provider that matches the configuration's type name.
 */
package norterex;

class ShowCommitTask extends ConfirmOrDeclineAction {
final AddHostingProviderDialog commit;
final AddAccountMenuItem owner;

    ShowCommitTask(final AddAccountMenuItem owner, final AddHostingProviderDialog commit) {
        this.owner = owner;
        this.commit = commit;
    }

    @Override
    protected void onConfirmed() {
        /* Store the configuration in hosting providers */
        final Configuration settings = Assertions.checkNotNull(this.commit.getResult());
        // The configuration is added before runAccountAction is called with the same providers
        // object.
        this.owner.owner.providers.addSettings(settings);
        /* Run the account action */
        AccountMenuFactory.runAccountAction(HostingProviders.getProvider(settings.getTypeName()), settings,
                this.owner.owner.providers, this.owner.owner.context, this.owner.owner.listener, this.owner.owner.callback, this.owner.owner.parent);
    }
}
