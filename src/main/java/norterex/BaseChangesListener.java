/*
 * Listens to window events and, when the observed window closes, disposes the view of its
 * BaseChangesTask; open, activate and deactivate events do nothing.
 */
package norterex;

class BaseChangesListener implements WindowListener {

    final BaseChangesTask baseTask;
    final CompareCoordinator owner;

    BaseChangesListener(CompareCoordinator owner, BaseChangesTask baseTask) {
        this.owner = owner;
        this.baseTask = baseTask;
    }

    @Override

    public void onOpen() {
    }

    @Override

    public void onClosed() {
        baseTask.closeView();
    }

    @Override

    public void onActivated() {
    }

    @Override

    public void onDeactivated() {
    }

}
