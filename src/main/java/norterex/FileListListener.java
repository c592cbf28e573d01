/*
 * Receives the file list produced for one CompareKey and hands it to the model. Start and progress
 * calls are ignored; the key given at construction is the one recorded with the files.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class FileListListener implements PopulationListener {

  final CompareKey key;
  final FileListUpdater owner;

  FileListListener(FileListUpdater owner, CompareKey key) {
    this.owner = owner;
    this.key = key;
  }

  /**
   * Start and progress are not reported anywhere.
   */
  @Override
  public void onStart() {
  }

  @Override
  public void onProgress(int percent) {
  }

  @Override
  public void onFinished(@NotNull List commitFiles,
      @NotNull List remoteBranches) {
    if (commitFiles == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (remoteBranches == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    // Files are stored under the key they were computed for, not under the model's current target;
    // the blame line's path is passed when it has one, otherwise null.
    SourcedPath blamePath = this.owner.model.getBlameLinePosition().getPath();
    this.owner.model.setCommitFiles(this.key, blamePath != null ? blamePath.getPath() : null, commitFiles);
  }
}
