package norterex;

/**
 * Captures the arguments so the merge dialog selection can be applied later, when run.
 */
class DeferredEdtCall implements Runnable {
    final boolean enabled;
    final CommitNode node;
    final MergeOptionsDialog dialog;

    DeferredEdtCall(MergeOptionsDialog dialog, boolean enabled, CommitNode node) {
        this.dialog = dialog;
        this.enabled = enabled;
        this.node = node;
    }

    @Override
    public void run() {
        MergeOptionsDialog.applySelection(dialog, enabled, node);
    }
}
