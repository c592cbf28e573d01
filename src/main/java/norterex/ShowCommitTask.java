package norterex;

/**
 * Callback run after the hosting provider dialog is confirmed; it saves the configuration and then
 * runs the account action.
 */
class ShowCommitTask extends OptionHandler2 {
final AddHostingProviderDialog commit;
final AddAccountMenuItem owner;

    ShowCommitTask(final AddAccountMenuItem owner, final AddHostingProviderDialog commit) {
        this.owner = owner;
        this.commit = commit;
    }

    @Override
    protected void getValue() {
        /* Store the configuration in hosting providers */
        final Configuration settings = (Configuration) Assertions.checkNotNull(this.commit.getResult());
        // The settings are stored before the account action runs, so that action already sees them
        // in the provider list.
        this.owner.context.hostingProviders.addSettings(settings);
        /* Run the account action */
        AccountMenuFactory.runAccountAction(HostingProviders.getProvider(settings.getProviderName()), settings,
                this.owner.context.hostingProviders, this.owner.context.accounts, this.owner.context.serverListener, this.owner.context.settings, this.owner.context.parent);
    }
}
