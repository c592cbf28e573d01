package norterex;

/**
 * Outcome handler for the settings page's add dialog. On confirmation it takes the dialog's
 * result, which must be non-null, and appends it to the table's item list.
 */
class AddAccountTask extends ConfirmOrDeclineAction {
    final AddHostingProviderDialog task;
    final ObservableItemList accounts;
    final HostingProvidersPage owner;

    AddAccountTask(HostingProvidersPage page, AddHostingProviderDialog dialog, ObservableItemList items) {
        super();
        this.owner = page;
        this.task = dialog;
        this.accounts = items;
    }

    @Override
    protected void onConfirmed() {
        Configuration conf = Assertions.checkNotNull(this.task.getResult());
        this.accounts.add(conf);
    }
}
