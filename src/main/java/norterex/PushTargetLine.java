/*
 * Detail line writer for a ref's push target; it writes nothing without tracking data or a push
 * target, and describePushTarget also skips a target equal to the upstream.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class PushTargetLine implements InfoWriter {
    private final RefItem refItem;

    PushTargetLine(@NotNull RefItem refItem) {
        this.refItem = refItem;
    }

    @Override
    public void write(@NotNull TextAttributes at) {
        BranchName pushTarget = this.refItem.trackingInfo != null ? this.refItem.trackingInfo.getPushTarget() : null;
        if (pushTarget != null) {
            RefItem.describePushTarget(this.refItem.getBranch(), this.refItem.getTrackedBranch(), pushTarget, at);
        }
    }

}
