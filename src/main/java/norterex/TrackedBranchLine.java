/*
 * Detail line writer for a ref's upstream. Local branches delegate to
 * RefItem.describeTrackedBranch with both the active and the configured upstream, which also warns
 * when only the configuration exists; remote-tracking refs get one labelled line with their own
 * name, worded by isTracked; other refs write nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class TrackedBranchLine implements InfoWriter {
    private final RefItem refItem;

    TrackedBranchLine(@NotNull RefItem refItem) {
        this.refItem = refItem;
    }

    @Override
    public void write(@NotNull TextAttributes at) {
        CommitRefProvider ref = this.refItem.getRefPointer();
        BranchName trackedBranch = this.refItem.getTrackedBranch();
        BranchName configuredUpstream = this.refItem.getConfiguredUpstream();
        BranchName branch = ref.getRef();
        if (branch.isBranch()) {
            RefItem.describeTrackedBranch(this.refItem.getBranch(), trackedBranch, configuredUpstream, at);
        } else if (branch.isRemoteTracking(true)) {
            String name = branch.getTitle();
            InfoFormat.appendLabel(this.refItem.isTracked() ? "Tracked Branch" : "Remote Branch", at);
            at.setLinkData(name);
        }
    }

}
