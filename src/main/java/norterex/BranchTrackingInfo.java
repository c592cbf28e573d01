/*
 * Holds the tracking state of one branch: its VCS type, a remote flag, a current flag and an
 * upstream id whose absence marks the branch as gone. equivalent compares two instances field by
 * field and treats two nulls as a match.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class BranchTrackingInfo {

    private final VcsType ref;

    private final boolean remote;

    private final boolean current;

    private final Long upstreamId;

    /**
     * A non-zero compareNulls result returns false at once; after that, if either side is null the
     * two are reported as equivalent.
     */
    public static boolean equivalent(@Nullable BranchTrackingInfo left, @Nullable BranchTrackingInfo right) {
        if (Comparisons.compareNulls(left, right) != 0)
            return false;
        if (left == null || right == null)
            return true;
        if (!Objects.equals(left.ref, right.ref))
            return false;
        if (left.remote != right.remote)
            return false;
        if (left.current != right.current)
            return false;
        if (!Objects.equals(left.upstreamId, right.upstreamId)) {
            return false;
        }
        return true;
    }

    public BranchTrackingInfo(@Nullable VcsType ref, boolean remote, boolean current, Long upstreamId) {
        this.ref = ref;
        this.remote = remote;
        this.current = current;
        this.upstreamId = upstreamId;
    }

    @Nullable
    public VcsType getRef() {
        return ref;
    }

    public boolean isRemote() {
        return remote;
    }

    public boolean isCurrent() {
        return current;
    }

    @Nullable
    public Long getUpstreamId() {
        return upstreamId;
    }

    /**
     * Any instance built with a null upstream id reports itself as gone.
     */
    public boolean isGone() {
        return upstreamId == null;
    }
}
