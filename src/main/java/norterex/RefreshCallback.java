/*
 * Completion step of a panel's refresh: it runs the panel's extra callback, then marks the panel
 * refreshed and re-applies the last requested OK state.
 */
package norterex;

class RefreshCallback implements Runnable {
    final Runnable action;
    final AbstractChooserPanel owner;

    RefreshCallback(AbstractChooserPanel abstractChooserPanel, Runnable runnable) {
        owner = abstractChooserPanel;
        action = runnable;
    }

    @Override
    public void run() {
        // The callback runs before refreshed is set, so OK cannot enable until it returns.
        action.run();
        owner.refreshed = true;
        owner.updateEnabled(owner.enabled);
    }
}
