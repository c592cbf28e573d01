/*
 * UI-thread step of MergeBlocksTask: doMerge runs it through UiThread.syncExec and then reads the
 * three fields it fills, which stay null when run skips its work.
 */
package norterex;

import java.util.List;

class MergeBlocksRunnable implements Runnable {
  BlockLines leftBlocks;
  BlockLines rightBlocks;
  List matchedBlocks;
  final TextDocumentAdapter snapshot;
  final MergeBlocksTask owner;

  MergeBlocksRunnable(MergeBlocksTask owner, TextDocumentAdapter snapshot) {
    this.owner = owner;
    this.snapshot = snapshot;
  }

  @Override
  public void run() {
    // Does nothing unless the modification counts still equal the stamps and the snapshot is still open.
    if (!this.owner.isStale()) {
    } else if (this.snapshot.isClosed()) {
    } else {
      // The listener hears of the snapshot before any lines are read, and onFinished comes only
      // after all three fields are set.
      this.owner.listener.onLinesChanged(this.snapshot, this.snapshot);
      TextDocumentAdapter leftDocument = this.owner.model.getLeftDocument();
      TextDocumentAdapter rightDocument = this.owner.model.getRightDocument();
      this.leftBlocks = this.owner.resolveBlock(leftDocument);
      this.rightBlocks = this.owner.resolveBlock(rightDocument);
      this.matchedBlocks = MergeBlocksTask.collectBlocks(this.owner.model.getAncestorDocument());
      this.owner.listener.onFinished();
    }
  }
}
