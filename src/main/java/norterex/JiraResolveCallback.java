package norterex;

/**
 * Continues a commit once the JIRA issues it refers to have been checked for resolving: the
 * commit dialog closes with the state it has captured.
 */
final class JiraResolveCallback implements Runnable {
    private final CommitDialog2 dialog;

    JiraResolveCallback(CommitDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.onBeforeOpenDone();
    }
}
