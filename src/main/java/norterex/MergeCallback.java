/*
 * Receives both sides' spans and block lists from a finished MergeBlocksTask, along with the task
 * itself.
 */
package norterex;

import java.util.List;

public interface MergeCallback {
  void onMerged(List leftSpans, List rightSpans, BlockList leftBlocks, BlockList rightBlocks, MergeBlocksTask task);
}
