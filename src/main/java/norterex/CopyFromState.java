/*
 * Carries the copy-from data for one fetch step: a flag, a source revision, a change list, a raw
 * list of steps, a minimum revision and a path range, plus the GluedRevisionFetcher it belongs to.
 * Only sendCopyFrom and pathInfo are non-final, so they are the only fields that can change after
 * construction. dump renders the flag and every step into one string and logs it at info level.
 */
package norterex;

import java.util.List;

/**
 * Copy-from information
 *
 */

class CopyFromState {

    /**
     * Whether copy-from info is sent
     */
    boolean sendCopyFrom;
    final long sourceRevision;
    final ChangeList copyFromMap;
    private final List copyFroms;
    final long minRevision;
    public LongRange pathInfo;
    final GluedRevisionFetcher outer;

    CopyFromState(GluedRevisionFetcher outer, boolean sendCopyFrom, long sourceRevision, ChangeList copyFrom, List copyFroms, long minRevision, LongRange pathInfo) {
        this.outer = outer;
        
        this.sendCopyFrom = sendCopyFrom;
        this.sourceRevision = sourceRevision;
        copyFromMap = copyFrom;
        this.copyFroms = copyFroms;
        this.minRevision = minRevision;
        this.pathInfo = pathInfo;
    }

    /**
     * Logs copy-from info for debugging purposes
     */
    public void dump() {
        StringBuilder builder = new StringBuilder();
        builder.append("sendCopyFrom=");
        builder.append(sendCopyFrom);
        builder.append('\n');
        // Each element of copyFroms must be a ChangeSource, or this unchecked cast fails with
        // ClassCastException during iteration.
        for (ChangeSource nextStep : (List<ChangeSource>) copyFroms) {
            builder.append("======");
            builder.append('\n');
            builder.append('r');
            builder.append(nextStep.getTimeMillis());
            builder.append('\n');
            builder.append(nextStep.getCommitRef());
            builder.append("======");
            builder.append('\n');
        }

        Diagnostics.getLogger().info(builder.toString());
    }
}
