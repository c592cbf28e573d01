/*
 * Immutable local change node holding a FileStatus and an inclusion level. LocalRepository swaps
 * in a new instance when the inclusion changes, rather than mutating this one.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Represents local file change
 */
final class LocalFileChange extends AbstractChange implements LocalChange {

  private final FileStatus status;

  private final ChangeLevel inclusion;

  public LocalFileChange(@NotNull UnixPath node, @NotNull UnixPath location, @NotNull UnixPath path,
                         @NotNull NodeContext settings, FileStatus status, ChangeLevel inclusion, int order) {
    super(node, location, path, settings, order);
    this.status = status;
    this.inclusion = inclusion;
  }

  @Override
  public boolean isLocal() {
    return true;
  }

  @Override
  public FileStatus getFileStatus() {
    return status;
  }

  @Override
  public ChangeLevel getInclusion() {
    return inclusion;
  }

  @Override
  public boolean exists() {
    // Reports existence from whether the file is present on disk.
    return getFile().exists();
  }

  @Override
  public File getFile() {
    // Goes through getStatus, which builds a new ChangesNode each call.
    return getStatus().getFile();
  }
}
