/*
 * Passes the repository of each newly added window frame to the update manager listener's
 * maybeNag; removing a frame does nothing.
 */
package norterex;

class RepositoryEventForwarder
        implements FrameManagerListener {

    final MainController owner;
    final com.miratra.norterex.UpdateManager manager;

    RepositoryEventForwarder(MainController owner, com.miratra.norterex.UpdateManager manager) {
        this.owner = owner;
        this.manager = manager;
    }

    @Override
    public void frameAdded(WindowFrame frame) {
        manager.getListener().maybeNag(frame.getRepository());
    }

    @Override
    public void frameRemoved(WindowFrame frame) {
    }

}
