/*
 * On confirmation of the edit dialog, fires an update on the page's table items so the rows redraw
 * with the edited values.
 */
package norterex;

class ProviderTableUpdateHandler extends ConfirmOrDeclineAction {
    final HostingProvidersPage owner;

    ProviderTableUpdateHandler(HostingProvidersPage page) {
        super();
        this.owner = page;
    }

    @Override
    protected void onConfirmed() {
        this.owner.table.getItems().fireUpdate();
    }
}
