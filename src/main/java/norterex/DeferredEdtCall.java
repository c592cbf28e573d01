/*
 * Runnable holding a dialog, an enabled flag and a log row, which it hands to
 * MergeBranchDialog.applySelection when run.
 */
package norterex;

class DeferredEdtCall implements Runnable {
    final boolean enabled;
    final LogCommitRow node;
    final MergeBranchDialog dialog;

    DeferredEdtCall(MergeBranchDialog dialog, boolean enabled, LogCommitRow node) {
        this.dialog = dialog;
        this.enabled = enabled;
        this.node = node;
    }

    @Override
    public void run() {
        MergeBranchDialog.applySelection(dialog, enabled, node);
    }
}
