/*
 * Forwards progress, entry and finish callbacks to a delegate, shifting each progress range by
 * baseRevisions[0]. The one-element arrays are shared with the creator: onProgress sets
 * rangeSeen[0] and stores the unshifted min in lastRevision[0] for it to read afterwards. For a
 * base of 100, onProgress(5, 9) reports 105 to 109 and records 5.
 */
package norterex;

class FlaggingRangeHandler implements ProgressListener2 {
    final boolean rangeSeen[];
    final ProgressListener2 delegate;
    final long baseRevisions[];
    final long lastRevision[];
    final GluedRevisionFetcher outer;

    FlaggingRangeHandler(GluedRevisionFetcher outer, boolean[] rangeSeen, ProgressListener2 delegate, long[] baseRevisions, long[] lastRevision) {
        this.outer = outer;

        this.rangeSeen = rangeSeen;
        this.delegate = delegate;
        this.baseRevisions = baseRevisions;
        this.lastRevision = lastRevision;
    }

    @Override
    public void onProgress(long min, long max) {
        rangeSeen[0] = true;
        delegate.onProgress(baseRevisions[0] + min, baseRevisions[0] + max);
        lastRevision[0] = min;
    }

    @Override
    public void onEntry(long revision, String si, boolean flag, EventMessage message, long time) {
        delegate.onEntry(revision, si, flag, message, time);
    }

    @Override
    public void onFinish() {
        delegate.onFinish();
    }
}
