/*
 * On confirmation, reads the server chosen in the page at that moment, not at construction, and
 * passes it to the listener.
 */
package norterex;

/**
 * Forwards the selected server to the {@link ServerListener}.
 */
final class ForwardResultTask extends ConfirmOrDeclineAction {
final RepositoryPage source;
final ServerListener target;

    ForwardResultTask(final RepositoryPage source, final ServerListener listener) {
        this.source = source;
        this.target = listener;
    }

    @Override
    protected void onConfirmed() {
        final RemoteLocation srv = this.source.getServer();
        final ServerListener l = this.target;
        l.onServerSelected(srv);
    }
}
