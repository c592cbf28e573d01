/*
 * Refresh command that keeps the owner view and the repository services. Both createSession and
 * encodeKey return a new HistoryProvider built from those services and the owner's dialog parent,
 * and encodeRequest returns the result of createSession.
 */
package norterex;

class ViewFactory2 extends RefreshCommand2 {
    final MercurialRepositoryView owner;

    final RepositoryServices services;

    ViewFactory2(MercurialRepositoryView owner, CommandOutputManager output, EdtHolder settings, FileModelListener local, TaskRunner3 modelUtil, ItemSource4 items, RepositoryRefresher refresher, Lifecycle application, RepositoryServices services) {
        super(output, settings, local, modelUtil, items, refresher, application);
        this.owner = owner;
        this.services = services;
    }

    protected SessionFactory createSession(CommandRunner2 dispatcher) {
        return new HistoryProvider(services, owner.getDialogParent());
    }

    @Override
    protected SessionFactory encodeKey(CommandSource source) {
        // Each call builds a fresh provider; none is cached.
        return new HistoryProvider(services, owner.getDialogParent());
    }

    @Override
    protected Object encodeRequest(CommandRunner2 dispatcher) {
        return createSession(dispatcher);
    }
}
