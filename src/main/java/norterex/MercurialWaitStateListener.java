/*
 * Switches the owner view into and out of its wait state on the SWT thread. start marks the change
 * controller busy, sets the label text and turns on the wait cursor; stop reverses these steps.
 */
package norterex;

class MercurialWaitStateListener implements Startable {
    final MercurialRepositoryView owner;

    final BusyProgress label;
    final WaitCursorHandle progress;

    MercurialWaitStateListener(MercurialRepositoryView owner, BusyProgress label, WaitCursorHandle progress) {
        this.owner = owner;
        this.label = label;
        this.progress = progress;
    }

    @Override
    public void start() {
        UiThread.checkSwtThread();

        // The busy flag makes start idempotent: a second start before a stop does nothing.
        if (owner.changeController.isBusy())
            return;

        // With a disposed shell, start returns before changing any state.
        if (owner.getProject().getShell().isDisposed())
            return;

        owner.changeController.setBusy(true);
        label.setText("Please wait");
        progress.setWaiting(true);
    }

    @Override
    public void stop() {
        UiThread.checkSwtThread();

        if (!owner.changeController.isBusy())
            return;

        // The label is finished even when the shell is already disposed; in that case the busy
        // flag and the wait cursor are left as they are.
        label.onFinished();

        if (owner.getProject().getShell().isDisposed())
            return;

        owner.changeController.setBusy(false);
        progress.setWaiting(false);
    }
}
