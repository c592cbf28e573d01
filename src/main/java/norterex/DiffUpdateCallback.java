package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

class DiffUpdateCallback implements DiffResultCallback {
    final DiffUpdater owner;

    DiffUpdateCallback(DiffUpdater owner1) {
        this.owner = owner1;
    }

    /**
     * Applies a completed diff result if it comes from the current task.
     *
     * @param left changed-line ranges
     * @param diff additional result data, or {@code null}
     * @param blocks optional block metadata
     * @param source task that produced the result
     */
    @Override
    public void onDiffComplete(
        List left,
        @Nullable Map diff,
        @Nullable BlockList blocks,
        BlockComparer source
    ) {
        // Results from tasks replaced by a newer compute are dropped.
        synchronized (this) {
            if (owner.currentTask != source)
                return;
        }

        UiThread.syncExec(() -> {
            // Checked again on the UI thread, because the documents may have changed between the
            // task finishing and this code running.
            if (!source.isSourceUnchanged())
                return;
            DiffUpdater.applyDiff(owner.diff, left, blocks);
        });
    }
}
