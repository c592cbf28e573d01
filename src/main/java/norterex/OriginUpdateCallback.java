/*
 * Forwards the progress and completion of an origin population run to the blame model, tagged with
 * the position and path captured when the run was created. On completion it also passes the
 * `OriginMatcher` when the calculator is an `OriginCalculator`, and null for any other calculator.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class OriginUpdateCallback implements PopulationListener {
  
  final ContentCalculator changes;
  final BlameLocation position;
  final SourcedPath path;
  final OriginUpdater owner;
  
  OriginUpdateCallback(OriginUpdater owner, ContentCalculator changes, BlameLocation position,
      SourcedPath path) {
    this.owner = owner;
    this.changes = changes;
    this.position = position;
    this.path = path;
  }
  
  @Override
  public void onStart() {
    owner.blame.setOriginProgress(0);
  }
  
  @Override
  public void onProgress(int progress) {
    UiThread.checkSwtThread();
    owner.blame.setOriginProgress(progress);
  }
  
  @Override
  public void onFinished(@NotNull List<ConflictRegion> blocks, @NotNull List<AdhocModification> diffBlocks) {
    if (blocks == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (diffBlocks == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    // Results are written into the model only from the SWT thread.
    UiThread.checkSwtThread();
    OriginMatcher matcher = changes instanceof OriginCalculator
        ? ((OriginCalculator) changes).getMatcher()
        : null;
    owner.blame.setOriginLinesMatch(position, path, diffBlocks, blocks, matcher);
  }
}
