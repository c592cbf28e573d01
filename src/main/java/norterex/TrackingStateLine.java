/*
 * Detail line writer that passes a ref's active upstream, push target, ahead/behind counts and SVN
 * info to RefItem.describeTrackingState; without tracking data both upstream and push target are
 * null, so that method writes nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class TrackingStateLine implements InfoWriter {
    private final RefItem refItem;

    TrackingStateLine(@NotNull RefItem refItem) {
        this.refItem = refItem;
    }

    @Override
    public void write(@NotNull TextAttributes at) {
        TrackingCandidate trackingInfo = this.refItem.trackingInfo;
        RefItem.describeTrackingState(trackingInfo != null ? trackingInfo.getActiveUpstream() : null, trackingInfo != null ? trackingInfo.getPushTarget() : null, this.refItem.getAheadCount(), this.refItem.getBehindCount(), this.refItem.getSvnInfo(), at);
    }

}
